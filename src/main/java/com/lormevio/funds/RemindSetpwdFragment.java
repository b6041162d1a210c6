/*
 * Shows a dialog that asks the signed-in user to set a password and offers two ways out.
 * showRemindDialog replaces any dialog under the shared tag and shows a new one. onCreateView
 * styles the dialog window and wires both text buttons to onClick, which either logs the user out
 * and closes the host activity or opens the set-password screen.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lormevio.busevents.LogOutEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.fundgz.R;

/**
 * 提示设置密码弹出框
 */

public class RemindSetpwdFragment extends BaseLoginFragment implements View.OnClickListener {
    private TextView exitView;
    private TextView setPwdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initWindow();
        View view = inflater.inflate(R.layout.remind_setpwd, container, false);
        exitView = (TextView) view.findViewById(R.id.tv_exit);
        exitView.setOnClickListener(this);
        setPwdView = (TextView) view.findViewById(R.id.tv_setPwd);
        setPwdView.setOnClickListener(this);
        return view;
    }

    /**
     * Called from onCreateView, where getDialog() is already available; if the window is null, the
     * enter animation and the transparent background are skipped.
     */
    private void initWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogEnter);
            window.setBackgroundDrawableResource(R.color.gjj_transparent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The log-out path clears cached account data first. Then subscribers get a
            // LogOutEvent and a broadcast restricted by setPackage to this app's own package. Only
            // after that is the dialog dismissed and the host activity finished.
            case R.id.tv_exit:
                UserInfoActivity.clearAccountCache();
                AppEventBus.getInstance().post(new LogOutEvent());
                Intent intent = new Intent("com.lormevio.push.ACCOUT_EXIT");
                intent.setPackage(LormevioFund.getInstance().getPackageName());
                LormevioFund.getInstance().sendBroadcast(intent);
                dismiss();
                getActivity().finish();
                break;
            case R.id.tv_setPwd:
                startActivity(SetPwdActivity.newIntent(getContext(), 1));
                dismiss();
                break;
        }
    }

    public static void showRemindDialog(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        // The same tag is used for every show, so any dialog already under it is passed to ft.remove in
        // the same transaction that shows the new one.
        Fragment prev = manager.findFragmentByTag("LoginDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        new RemindSetpwdFragment().show(ft, "LoginDialogFragment");
    }
}
