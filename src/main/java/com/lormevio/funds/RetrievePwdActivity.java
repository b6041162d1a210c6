/*
 * Lets a user recover a password by entering an account number, ID card number, mobile number and
 * SMS code. The pin button validates the phone, posts a send-code request and starts a 60-second
 * countdown on itself. The confirm button validates all four fields in order, shows a loading
 * dialog, disables itself and posts the fields to the retrieve-password URL. Both requests go
 * through NetClient with form parameters. A failed code request stops the countdown, and the
 * retrieve callback re-enables confirm and closes the screen only on code 1.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.common.CountDownController;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundgz.R;
import com.lormevio.utils.AppConfig;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.InputValidator;
import com.lormevio.utils.StringUtils;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.squareup.okhttp.FormEncodingBuilder;

public class RetrievePwdActivity extends BaseActivity {

    private EditText accountInput, certificateInput, phoneInput, pinInput;
    private TextView queryButton, pinButton, confirmButton;
    /**
     * A new controller is built on each valid pin press by startCountdown. It stays null until the
     * first press, which is why onDestroy checks it.
     */
    private CountDownController countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_pwd);
        // Opens the soft keyboard together with the screen so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.retrieve_pwd_title));
    }

    private void initViews() {
        View accountLayout = findViewById(R.id.include_account);
        ((TextView) accountLayout.findViewById(R.id.tv_item_title)).setText(R.string.account);
        accountInput = (EditText) accountLayout.findViewById(R.id.et_item_input);
        accountInput.setHint(R.string.account_hint);
        // Account numbers are digits only, and the length filter cuts them at 15 characters.
        accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        // The account row's side button opens the count query screen instead of acting on this
        // form.
        queryButton = (TextView) accountLayout.findViewById(R.id.btn_item_input);
        queryButton.setText(R.string.query_text);
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQueryCount();
            }
        });

        View certificateLayout = findViewById(R.id.include_certificate);
        ((TextView) certificateLayout.findViewById(R.id.tv_item_title)).setText(R.string.certificate_number);
        certificateInput = (EditText) certificateLayout.findViewById(R.id.et_item_input);
        certificateInput.setHint(R.string.empty_id_card_hint);
        // The ID card and phone fields get their input rules from ListUtils helpers rather than
        // from filters set here.
        ListUtils.setupIdCardInput(certificateInput);

        View phoneLayout = findViewById(R.id.include_phone);
        ((TextView) phoneLayout.findViewById(R.id.tv_item_title)).setText(R.string.phone_number);
        phoneInput = (EditText) phoneLayout.findViewById(R.id.et_item_input);
        phoneInput.setHint(R.string.empty_mobile_number_hint);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        ListUtils.setupPhoneInput(phoneInput);

        View pinLayout = findViewById(R.id.include_pin);
        ((TextView) pinLayout.findViewById(R.id.tv_item_title)).setText(R.string.pin_text);
        pinInput = (EditText) pinLayout.findViewById(R.id.et_item_input);
        pinInput.setHint(R.string.gjj_yzm_hint);
        // The SMS code is capped at 6 digits.
        pinInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinButton = (TextView) pinLayout.findViewById(R.id.btn_item_input);
        pinButton.setText(R.string.get_text);
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The untrimmed text is validated but the trimmed text is sent, with "1" as the
                // yzmType. An invalid phone shows a toast and starts no request and no countdown.
                if (validatePhone(phoneInput.getText().toString())) {
                    requestPin(phoneInput.getText().toString().trim(), "1");
                    startCountdown();
                }
            }
        });

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        // Confirm is routed to this activity's own onClick override.
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (validateInputs()) {
                    showLoadingDialog();
                    // Disabling confirm blocks a second submit while the request is in flight; the
                    // callback in submitRetrieve enables it again whatever the result.
                    confirmButton.setEnabled(false);
                    submitRetrieve(accountInput.getText().toString().trim(), certificateInput.getText().toString().trim(),
                            phoneInput.getText().toString().trim(), pinInput.getText().toString().trim());
                }
                break;
        }
    }

    private void requestPin(String phone, String yzmType) {
        String url = AppConfig.getInstance().getSendPinUrl();
        FormEncodingBuilder postParams = new FormEncodingBuilder();
        postParams.add("mobileNo", phone);
        postParams.add("yzmType", yzmType);
        NetClient.request(this, url, postParams, new NetCallback() {
            @Override
            public void onResponse(RequestMsg info) {
                // Code 1 means the code was sent. Any other code shows a failure toast and ends
                // the countdown early instead of making the user wait the full 60 seconds.
                if (info.getCode() == 1) {
                    showToast(R.string.send_mobile_pin_success);
                } else {
                    showToast(R.string.get_mobile_pin_failed);
                    // stop the countdown and restore the button
                    countDown.getTimer().cancel();
                    countDown.getTimer().finish();
                }
            }
        });
    }

    private void submitRetrieve(String account, String certificate, String phone, String pin) {
        String url = AppConfig.getInstance().getRetrievePwdUrl();
        FormEncodingBuilder postParams = new FormEncodingBuilder();
        postParams.add("accountNo", account);
        postParams.add("cardNo", certificate);
        postParams.add("mobileNo", phone);
        postParams.add("checkCode", pin);

        NetClient.request(this, url, postParams, new NetCallback() {
            @Override
            public void onResponse(RequestMsg info) {
                // The loading dialog and button state are reset before the code is checked, so
                // both outcomes leave the form usable. On failure, the server's desc is shown,
                // with get_pwd_error_hint as the fallback text.
                dismissLoadingDialog();
                confirmButton.setEnabled(true);
                if (info.getCode() == 1) {
                    showToast(R.string.get_pwd_success_hint);
                    finish();
                } else {
                    showToastOrDefault(info.getDesc(), R.string.get_pwd_error_hint);
                }
            }
        });
    }

    private void startCountdown() {
        // Counts 60 seconds in steps of 1 on pinButton, showing counting_down_time_left while
        // running and the get_text label when done.
        countDown = new CountDownController.Builder(this, pinButton)
                .setTotalTime(60)
                .setInterval(1)
                .setCountingTextRes(R.string.counting_down_time_left)
                .setFinishText(getString(R.string.get_text))
                .build();
        countDown.start();
    }

    /**
     * Checks run in field order and stop at the first failure, which shows one toast and returns
     * false. For example, a filled account with an empty ID card shows empty_id_card_hint and
     * never checks the phone or pin. The phone step reuses validatePhone, which shows its own
     * toast, and true comes back only when the pin is also non-empty.
     */
    private boolean validateInputs() {
        if (StringUtils.isEmpty(accountInput.getText().toString())) {
            showToast(R.string.account_hint);
        } else if (StringUtils.isEmpty(certificateInput.getText().toString())) {
            showToast(R.string.empty_id_card_hint);
        } else if (!InputValidator.isValidIdCard(certificateInput.getText().toString())) {
            showToast(R.string.invalid_id_card_hint);
        } else if (validatePhone(phoneInput.getText().toString())) {
            if (StringUtils.isEmpty(pinInput.getText().toString())) {
                showToast(R.string.gjj_yzm_hint);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only for a non-empty string that ListUtils.isMobileNumber accepts, and shows
     * the matching toast otherwise. Both the pin button and validateInputs rely on it.
     */
    private boolean validatePhone(String phone) {
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.empty_mobile_number_hint);
        } else if (!ListUtils.isMobileNumber(phone)) {
            showToast(R.string.invalid_mobile_number_hint);
        } else {
            return true;
        }
        return false;
    }

    private void openQueryCount() {
        Intent queryCountIntent = new Intent(this, QueryCountActivity.class);
        startActivity(queryCountIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the controller only if a countdown was ever started.
        if (countDown != null) {
            countDown.release();
        }
    }

}
