/*
 * Lists the bound accounts of the logged-in user as one inflated row each. The list comes from a
 * single request to the user-data URL, made once in onCreate and again on resume whenever a
 * preference flag is non-empty. Another screen sets that flag through setNeedRefresh after a
 * binding, and loadAccounts clears it. The static helpers keep a default business type in
 * preferences under a key tied to the stored mobile number, so each user on the device has a
 * separate value. Only a code 1 answer rebuilds the rows; any other code shows a toast and leaves
 * the old rows in place.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundgz.R;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.lormevio.utils.AppConfig;
import com.lormevio.utils.IntParser;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.PreferenceUtils;

/**
 * The user's bound accounts, as the backend lists them; reloaded on return after an account was
 * bound. Also keeps the user's default business type (0 fund, else social security), which the
 * home balance header opens at.
 */
public class AccountListActivity extends BaseActivity {
    /**
     * Cleared and refilled on each successful answer; rows never accumulate across loads.
     */
    private LinearLayout accountList;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AccountListActivity.class));
    }

    /** The default business type of the logged-in user, -1 when none is stored. */
    public static int getDefaultBusinessType(Context context) {
        // Reads the text stored by setDefaultBusinessType for the current number and falls back to
        // -1 when it cannot be parsed as an int.
        return IntParser.parseIntOrDefault(PreferenceUtils.getString("DEFAULT_BUSINESS_TYPE_"
                + UserInfoActivity.getLocalMobileNo(context)), -1);
    }

    public static void setDefaultBusinessType(Context context, int businessType) {
        // Stored as text under the same per-number key that getDefaultBusinessType reads. A later
        // call for the same number overwrites the earlier value.
        PreferenceUtils.putString("DEFAULT_BUSINESS_TYPE_" + UserInfoActivity.getLocalMobileNo(context),
                String.valueOf(businessType));
    }

    /** An account of businessType was bound: the list reloads when shown next. */
    public static void setNeedRefresh(Context context, int businessType) {
        // The business type is written only to make the flag non-empty. onResume tests emptiness,
        // not the value, so any type triggers the reload.
        PreferenceUtils.putString("ACCOUNT_LIST_NEED_REFRESH", String.valueOf(businessType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_list_title);
        setSupportActionBar(toolbar);
        accountList = (LinearLayout) findViewById(R.id.account_list);
        loadAccounts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty flag means a binding happened since the last load. The first resume after
        // onCreate finds it already cleared, so that pair makes only one request.
        if (!PreferenceUtils.getString("ACCOUNT_LIST_NEED_REFRESH").isEmpty()) {
            loadAccounts();
        }
    }

    private void loadAccounts() {
        // Cleared before the request rather than after it. A binding that sets the flag while this
        // load is still running therefore still causes one more load on the next resume.
        PreferenceUtils.putString("ACCOUNT_LIST_NEED_REFRESH", "");
        // No form parameters are sent, and the answer arrives in onResponse.
        NetClient.request(this, AppConfig.getInstance().getUserDataUrl(), null, new NetCallback() {
            @Override
            public void onResponse(RequestMsg msg) {
                // Only code 1 counts as success. An unreadable answer reports -1 with an empty
                // desc, so the default error text is shown instead.
                if (msg.getCode() != 1) {
                    showToastOrDefault(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    return;
                }
                GjjDefaultUserData data = JsonUtils.parseObject(JsonUtils.getJsonObject(msg.getResult(), "results"), GjjDefaultUserData.class);
                // Old rows go before the empty check, so an empty answer leaves a blank list plus
                // a toast rather than stale accounts.
                accountList.removeAllViews();
                // A missing parse result, a missing list and an empty list all take the same empty
                // path.
                if (data == null || data.getAccountList() == null || data.getAccountList().isEmpty()) {
                    showToast(R.string.account_list_empty);
                    return;
                }
                // One row per account, in the order the server sends. Business type 0 is labelled
                // fund, and any other value, for example 1, is labelled social security.
                for (GjjDefaultUserData.AccountInfoEntity account : data.getAccountList()) {
                    // Inflated against the container for its layout params but not attached;
                    // addView below attaches it.
                    View row = LayoutInflater.from(AccountListActivity.this).inflate(R.layout.list_account_item, accountList, false);
                    ((TextView) row.findViewById(R.id.account_item_title)).setText(getString(R.string.account_item_title,
                            account.getCaddressName(), getString(account.getBusinessType() == 0
                                    ? R.string.account_type_fund : R.string.account_type_social)));
                    ((TextView) row.findViewById(R.id.account_item_desc)).setText(getString(R.string.account_item_desc,
                            account.getCaccount(), account.getCrealName()));
                    accountList.addView(row);
                }
            }
        });
    }
}
