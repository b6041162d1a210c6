/*
 * On submit the three fields are checked, then the old and new password go to the user API.
 * Success toasts and closes the screen; failure shows the server message or a fallback. The
 * request is bound to DESTROY, so a reply after closing is dropped.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.data.LoginLogicInfo;
import com.lormevio.fundgz.R;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.ActivityLifecycleEvent;
import com.lormevio.utils.InputValidator;

/**
 * Changes the login password: the old one, and the new one twice (same rule as setting it). The
 * backend checks the old password.
 */
public class ChangePwdActivity extends BaseActivity {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText reNewPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.change_login_pwd);
        setSupportActionBar(toolbar);
        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        reNewPwdEdit = (EditText) findViewById(R.id.et_re_new_pwd);
        // Only the submit view is wired, so onClick does not look at the view id.
        setClickListeners(R.id.tv_submit);
    }

    @Override
    public void onClick(View v) {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        // The checks stop at the first failure, in this order: empty old password, new password
        // rejected by InputValidator, confirmation differing. A new password that passes, with a
        // confirmation differing by one character, gives only the diff_pwd toast.
        if (oldPwd.isEmpty()) {
            showToast(R.string.change_pwd_old_hint);
        } else if (!InputValidator.isValidPassword(newPwd)) {
            showToast(R.string.pwdIncorrect);
        } else if (!newPwd.equals(reNewPwdEdit.getText().toString())) {
            showToast(R.string.diff_pwd);
        } else {
            RetrofitClient.getInstance().create(UserApiService.class).changePwd(oldPwd, newPwd)
                    .compose(bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                    .compose(RxSchedulers.<LoginLogicInfo>applySchedulers())
                    .subscribe(new ApiCallback<LoginLogicInfo>() {
                        @Override
                        public void onSuccess(LoginLogicInfo data, String desc) {
                            showToast(R.string.change_pwd_success);
                            finish();
                        }

                        @Override
                        public void onError(int code, String desc) {
                            // An empty desc falls back to the friendly error text.
                            showToastOrDefault(desc, R.string.gjj_friendly_error_toast);
                        }
                    });
        }
    }
}
