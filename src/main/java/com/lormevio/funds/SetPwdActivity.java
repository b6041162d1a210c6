/*
 * Lets the user whose mobile number is stored in preferences set a login password by typing it
 * twice and sending it to the user API. Text watchers show each clear button only while its field
 * holds non-blank text, and onClick sends taps to the clear buttons or to submit. submit checks
 * both entries, compares them, then calls initializePwd. What happens on success depends on the
 * FROM_TYPE extra read in initViews, which callers set through newIntent. With type 1, success
 * also ends the local session before the fund home screen opens.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.LogOutEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.common.TextWatcherAdapter;
import com.lormevio.data.EmptyModel;
import com.lormevio.fundgz.R;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.ActivityLifecycleEvent;
import com.lormevio.utils.InputValidator;
import com.lormevio.utils.PreferenceUtils;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

    //手机号
    private TextView phoneTv;
    //输入密码
    private EditText pwdEdit;
    //确认密码
    private EditText rePwdEdit;
    //输入密码清除按钮
    private ImageView pwdClearBtn;
    //确认密码清除按钮
    private ImageView rePwdClearBtn;
    //提交按钮
    private TextView submitBtn;

    //来源类型
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpwd);

        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        // setSupportActionBar must come first; before it getSupportActionBar has no toolbar to
        // return.
        getSupportActionBar().setTitle(getString(R.string.set_pwd_login));
    }

    private void initViews() {
        phoneTv = findViewById(R.id.tv_phoneNumber);
        // Shows the stored mobile number, or an empty line when none is stored.
        phoneTv.setText(PreferenceUtils.getString("LOCAL_USER_INFO_MOBILENO_KEY", ""));

        pwdEdit = findViewById(R.id.et_pwd);
        rePwdEdit = findViewById(R.id.et_rePwd);

        pwdClearBtn = findViewById(R.id.iv_pwd_clear);
        pwdClearBtn.setOnClickListener(this);

        rePwdClearBtn = findViewById(R.id.iv_rePwd_clear);
        rePwdClearBtn.setOnClickListener(this);

        submitBtn = findViewById(R.id.tv_submit);
        submitBtn.setOnClickListener(this);


        // The button tracks the trimmed text, so a field holding only spaces counts as empty and
        // hides it.
        pwdEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.toString().trim().length() > 0) {
                    pwdClearBtn.setVisibility(View.VISIBLE);
                } else {
                    pwdClearBtn.setVisibility(View.GONE);
                }
            }
        });

        rePwdEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.toString().trim().length() > 0) {
                    rePwdClearBtn.setVisibility(View.VISIBLE);
                } else {
                    rePwdClearBtn.setVisibility(View.GONE);
                }
            }
        });

        // Defaults to 0 when the extra is missing, so an intent built without newIntent takes the
        // plain type-0 path on success.
        fromType = getIntent().getIntExtra("FROM_TYPE", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and asks for the keyboard on the first field 300 ms later, not at
        // once.
        submitBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                PreferenceUtils.showKeyboard(SetPwdActivity.this, pwdEdit);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pwd_clear:
                // Clearing the Editable fires the field's watcher, which then hides this button.
                pwdEdit.getText().clear();
                break;
            case R.id.iv_rePwd_clear:
                rePwdEdit.getText().clear();
                break;
            case R.id.tv_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Both entries must pass isValidPassword before they are compared. If either fails,
        // pwdIncorrect is shown even when the two also differ.
        if (InputValidator.isValidPassword(pwdEdit.getText().toString()) && InputValidator.isValidPassword(rePwdEdit.getText().toString())) {
            // An exact comparison of the untrimmed text, so "abc1" and "abc1 " count as different.
            if (!pwdEdit.getText().toString().equals(rePwdEdit.getText().toString())) {
                showToast(getString(R.string.diff_pwd));
            } else {
                // The request is dropped when the activity reaches DESTROY, so no callback runs
                // against a destroyed screen.
                RetrofitClient.getInstance().create(UserApiService.class).initializePwd(pwdEdit.getText().toString())
                        .compose(this.bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(new ApiCallback<EmptyModel>() {
                            @Override
                            public void onSuccess(EmptyModel result, String desc) {
                                // Type 0: report success, close this screen and open the fund home
                                // screen.
                                if (fromType == 0) {
                                    showToast(getString(R.string.gjj_pwd_success));
                                    finish();
                                    openActivity(FundHomeActivity.class);
                                } else if (fromType == 1) {
                                    showToast(getString(R.string.gjj_pwd_success));
                                    UserInfoActivity.clearAccountCache();
                                    AppEventBus.getInstance().post(new LogOutEvent());
                                    Intent intentLogOut = new Intent("com.lormevio.push.ACCOUT_EXIT");
                                    intentLogOut.setPackage(getPackageName());
                                    sendBroadcast(intentLogOut);
                                    finish();
                                    openActivity(FundHomeActivity.class);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // Only code 500 shows the server's own message; every other code
                                // gets the generic friendly text.
                                if (errorCode == 500) {
                                    showToast(message);
                                } else {
                                    showToast(getString(R.string.gjj_friendly_error_toast));
                                }
                            }
                        });
            }
        } else {
            showToast(getString(R.string.pwdIncorrect));
        }
    }

    /**
     * Stores fromType under the same "FROM_TYPE" key that initViews reads.
     */
    public static Intent newIntent(Context context, int fromType) {
        Intent intent = new Intent(context, SetPwdActivity.class);
        intent.putExtra("FROM_TYPE", fromType);
        return intent;
    }
}
