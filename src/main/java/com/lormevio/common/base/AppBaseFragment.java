/*
 * Abstract base fragment that runs setup through overridable hooks in a fixed order. onCreate
 * registers with the event bus, then runs handleArguments and initData. onCreateView inflates the
 * subclass layout, then calls initViews, setUpListeners and loadData before returning the view.
 * onDestroy unregisters from the event bus and releases this fragment from LormevioFund. Toast,
 * network-check, click-wiring and activity-launch helpers are there for subclasses to use from
 * those hooks.
 */
package com.lormevio.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormevio.common.AppEventBus;
import com.lormevio.fundgz.R;
import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.NetworkUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.rx.rxlife.components.RxLifeFragment;

public abstract class AppBaseFragment extends RxLifeFragment implements View.OnClickListener {
    protected Context mContext;
    protected FragmentActivity mActivity;

    private View rootView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both fields are set before onCreate, so initData and every later hook can rely on them.
        this.mContext = getContext();
        this.mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppEventBus.getInstance().register(this);
        initArguments();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        setUpListeners();
        loadData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppEventBus.getInstance().unregister(this);
        LormevioFund.from(getActivity()).release(this);
    }

    /**
     * When the fragment was created without arguments, handleArguments is skipped, so overrides
     * never receive null.
     */
    private void initArguments() {
        Bundle args = getArguments();
        if (args != null) {
            this.handleArguments(args);
        }
    }

    protected void handleArguments(Bundle args) {
    }

    protected abstract int getLayoutId();

    protected void initData() {
    }

    protected void initViews(View rootView) {
    }

    protected void setUpListeners() {
    }

    protected void loadData() {
    }

    /**
     * When this returns false, the user has already seen the toast, and the caller should stop.
     */
    protected boolean checkNetwork() {
        if (NetworkUtils.isNetworkAvailable()) {
            return true;
        } else {
            showToastResource(R.string.gjj_network_not_connected);
            return false;
        }
    }

    protected void showErrorToast(String errorString) {
        showToastMessage(errorString, R.string.gjj_friendly_error_toast);
    }

    protected void showToastResource(int resId) {
        // isAdded keeps a late callback from showing a toast after the fragment has left its
        // activity.
        if (this.isAdded()) {
            Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
        }
    }

    // Shows msg, or the resId text when msg is empty
    protected void showToastMessage(String msg, int resId) {
        if (this.isAdded()) {
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void setClickListeners(View rootView, int... ids) {
        if (rootView != null) {
            for (int id : ids) {
                // Zero ids are skipped, so callers can pass optional ids. Every other id gets this
                // fragment as its listener, and its clicks arrive in onClick.
                if (id != 0) {
                    rootView.findViewById(id).setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Empty by default; subclasses override it to act on clicks wired by setClickListeners.
     */
    @Override
    public void onClick(View v) {

    }

    protected void openActivity(Class<? extends Activity> cls) {
        Intent intent = new Intent(mActivity, cls);
        mActivity.startActivity(intent);
    }

    /**
     * This uses the fragment's own startActivityForResult, so the result is delivered to this
     * fragment's onActivityResult.
     */
    protected void openActivityForResult(Class<? extends Activity> cls, int requestCode) {
        Intent intent = new Intent(mContext, cls);
        startActivityForResult(intent, requestCode);
    }
}
