package com.lormevio.funds;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormevio.common.AppEventBus;

/**
 * Base of the home parts and the account binding form, which build their own views. Each is on
 * the event bus from onCreate to onDestroy.
 */
public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppEventBus.getInstance().unregister(this);
    }

    // An async result can arrive after the fragment is detached; the toast is skipped then.
    protected void showError(int resId) {
        if (isAdded()) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showError(String msg) {
        if (isAdded()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    // Shows msg, or the resId text when msg is empty
    protected void showError(String msg, int resId) {
        if (TextUtils.isEmpty(msg)) {
            showError(resId);
        } else {
            showError(msg);
        }
    }
}
