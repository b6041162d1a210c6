/*
 * Checks whether the user is logged in and shows a DialogFragment that logs in by password or SMS
 * code. A full mobile number asks the backend for the login logic. The answer sets the mode, which
 * picks the hint, the input type, whether the send-code button shows, and which request fields
 * carry the secret. A submit checks the number and the secret, then calls the login API; on
 * success the returned credentials are stored, the event is posted, the callback runs and the box
 * closes.
 */
package com.lormevio.utils;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.common.TextWatcherAdapter;
import com.lormevio.data.LoginLogicInfo;
import com.lormevio.data.UserInfoModel;
import com.lormevio.fundgz.R;
import com.lormevio.funds.LormevioFund;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;

/**
 * The login box. A number with a password logs in with it; a number without one (or not yet
 * registered) logs in with an SMS code. A login stores appId, accessToken and the mobile number
 * and posts LoginSuccessEvent.
 */
public class LoginDialogs {

    /**
     * The name becomes the fragment tag in showLoginDialog.
     */
    public enum LoginBoxType {
        NORMAL_LOGIN_BOX
    }

    /** True when logged in; otherwise opens the login box and answers false. */
    public static boolean checkLogin(FragmentManager fm) {
        if (PreferenceUtils.isLoggedIn(LormevioFund.getInstance())) {
            return true;
        }
        // This box has an empty number and no callback, and back cannot close it.
        showLoginDialog(fm, LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
        return false;
    }

    /**
     * Opens the box of type with the mobile number filled in. onLoggedIn (may be null) runs after
     * a login; a cancelable box also closes on back, any box through its close button.
     */
    public static void showLoginDialog(FragmentManager fm, LoginBoxType type, String mobile,
                                       Runnable onLoggedIn, boolean cancelable) {
        LoginBox box = new LoginBox();
        Bundle args = new Bundle();
        // The number goes in the arguments Bundle, which the fragment framework restores on
        // recreation; onLoggedIn is only a field.
        args.putString("mobile", mobile);
        box.setArguments(args);
        box.onLoggedIn = onLoggedIn;
        box.setCancelable(cancelable);
        box.show(fm, type.name());
    }

    public static class LoginBox extends DialogFragment implements View.OnClickListener {
        private EditText mobileEdit;
        private EditText secretEdit;
        private TextView sendCodeView;
        /**
         * Set only through setSetSmsMode; login reads it to decide where the secret goes.
         */
        private boolean smsMode;
        /**
         * Package-private so showLoginDialog can set it directly.
         */
        Runnable onLoggedIn;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_login_box, container, false);
            mobileEdit = (EditText) view.findViewById(R.id.login_box_mobile);
            secretEdit = (EditText) view.findViewById(R.id.login_box_secret);
            sendCodeView = (TextView) view.findViewById(R.id.login_box_send_code);
            sendCodeView.setOnClickListener(this);
            view.findViewById(R.id.login_box_submit).setOnClickListener(this);
            view.findViewById(R.id.login_box_close).setOnClickListener(this);
            // Starts in password mode until the backend says otherwise.
            setSmsMode(false);
            // A complete number asks the backend how it logs in.
            mobileEdit.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (ListUtils.isMobileNumber(s.toString())) {
                        checkMobile(s.toString());
                    }
                }
            });
            // Runs after the watcher is added, so a full prefilled number starts checkMobile at
            // once.
            mobileEdit.setText(getArguments().getString("mobile"));
            return view;
        }

        /**
         * Each request asks RetrofitClient for a UserApiService.
         */
        private UserApiService api() {
            return RetrofitClient.getInstance().create(UserApiService.class);
        }

        private void checkMobile(String mobile) {
            api().getLoginLogic(mobile)
                    .compose(RxSchedulers.<LoginLogicInfo>applySchedulers())
                    .subscribe(new ApiCallback<LoginLogicInfo>() {
                        @Override
                        public void onSuccess(LoginLogicInfo info, String desc) {
                            // isSetPwd 1 keeps password mode; any other value switches to SMS. No
                            // onError is overridden here, so a failed check leaves the mode as it
                            // was.
                            setSmsMode(info.isSetPwd != 1);
                        }
                    });
        }

        private void setSmsMode(boolean sms) {
            smsMode = sms;
            secretEdit.setHint(sms ? R.string.login_box_code_hint : R.string.login_box_pwd_hint);
            // Codes use the number keypad; passwords use a masked text field.
            secretEdit.setInputType(sms ? InputType.TYPE_CLASS_NUMBER
                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            sendCodeView.setVisibility(sms ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            String mobile = mobileEdit.getText().toString().trim();
            // Close is handled first, so it works whatever has been typed. The number check covers
            // both send-code and submit.
            if (v.getId() == R.id.login_box_close) {
                dismiss();
            } else if (!ListUtils.isMobileNumber(mobile)) {
                toast(getString(R.string.invalid_mobile_number_hint));
            } else if (v.getId() == R.id.login_box_send_code) {
                sendCode(mobile);
            } else if (secretEdit.getText().toString().trim().isEmpty()) {
                // The hint names whichever secret the current mode expects.
                toast(secretEdit.getHint().toString());
            } else {
                login(mobile, secretEdit.getText().toString().trim());
            }
        }

        private void sendCode(String mobile) {
            // Disabled so the code is not requested twice. After a successful send it stays
            // disabled and shows the sent text; only an error enables it again.
            sendCodeView.setEnabled(false);
            api().getSendYzm(mobile, "0")
                    .compose(RxSchedulers.<LoginLogicInfo>applySchedulers())
                    .subscribe(new ApiCallback<LoginLogicInfo>() {
                        @Override
                        public void onSuccess(LoginLogicInfo info, String desc) {
                            sendCodeView.setText(R.string.login_box_code_sent);
                            toast(desc);
                        }

                        @Override
                        public void onError(int code, String desc) {
                            sendCodeView.setEnabled(true);
                            toast(desc);
                        }
                    });
        }

        /** The SMS code goes as signMsg with signType "sms"; a password as pwd. */
        private void login(String mobile, String secret) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The device fields are model, "android " plus the release, brand and the screen as
            // width*height, e.g. "1080*1920".
            api().loginWithPwd(mobile, smsMode ? "" : secret, "", smsMode ? "sms" : "pwd", smsMode ? secret : "",
                    Build.MODEL, "android " + Build.VERSION.RELEASE, Build.BRAND, "",
                    dm.widthPixels + "*" + dm.heightPixels, "", "", "")
                    .compose(RxSchedulers.<UserInfoModel>applySchedulers())
                    .subscribe(new ApiCallback<UserInfoModel>() {
                        @Override
                        public void onSuccess(UserInfoModel user, String desc) {
                            // The credentials are stored before the event is posted and before
                            // onLoggedIn runs, so whatever those trigger finds the new login
                            // stored.
                            PreferenceUtils.putString("appId", user.appId);
                            PreferenceUtils.putString("accessToken", user.accessToken);
                            PreferenceUtils.putString("LOCAL_USER_INFO_MOBILENO_KEY", user.mobileNo);
                            AppEventBus.getInstance().post(new LoginSuccessEvent());
                            if (onLoggedIn != null) {
                                onLoggedIn.run();
                            }
                            // Unlike dismiss, this does not throw if the reply arrives after the
                            // host has saved its state.
                            dismissAllowingStateLoss();
                        }

                        @Override
                        public void onError(int code, String desc) {
                            // The box stays open so the user can try again.
                            toast(desc);
                        }
                    });
        }

        private void toast(String text) {
            // Uses the application context, so a toast does not depend on the fragment still being
            // attached.
            Toast.makeText(LormevioFund.getInstance(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
