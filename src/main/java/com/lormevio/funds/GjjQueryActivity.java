/*
 * Shows one bound account: the account number and type come straight from the launching Intent.
 * The city, owner name and balance rows follow once the server's account list is fetched and the
 * matching entry is found. createIntent packs the three keys and handleIntent reads them back.
 * onCreate relies on those fields being set before it fills the header and calls loadAccount. If
 * no entry matches all three keys, or the request fails, a toast is shown and the rest stays
 * empty.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.fundgz.R;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.retrofit.model.HttpResults;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.ActivityLifecycleEvent;

/**
 * 账户查询：显示一个已绑定账户的账号、城市、类型和各项余额（来自服务端的账户列表）
 */
public class GjjQueryActivity extends BaseActivity {
    private String caccount;
    private String addressCode;
    /**
     * 0 is treated as the fund type and any other value shows the social type label; 0 is also the
     * value when the extra is missing.
     */
    private int businessType;

    public static Intent createIntent(Context context, String caccount, String addressCode, int businessType) {
        Intent intent = new Intent(context, GjjQueryActivity.class);
        intent.putExtra("CACCOUNT", caccount);
        intent.putExtra("ADDRESS_CODE", addressCode);
        intent.putExtra("BUSINESS_TYPE", businessType);
        return intent;
    }

    @Override
    protected void handleIntent(Intent data) {
        caccount = data.getStringExtra("CACCOUNT");
        addressCode = data.getStringExtra("ADDRESS_CODE");
        businessType = data.getIntExtra("BUSINESS_TYPE", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gjj_query);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gjj_query_title);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.tv_query_account)).setText(caccount);
        ((TextView) findViewById(R.id.tv_query_type)).setText(businessType == 0 ? R.string.gjj_query_type_fund : R.string.gjj_query_type_social);
        // The header is already filled from the Intent; the request only adds the city, the name
        // and the balances.
        loadAccount();
    }

    private void loadAccount() {
        // Both callback paths, success and error, dismiss this dialog.
        showLoadingDialog();
        RetrofitClient.getInstance().create(UserApiService.class)
                .getUserAccountInfo("")
                .compose(RxSchedulers.<GjjDefaultUserData>applySchedulers())
                .compose(GjjQueryActivity.this.<HttpResults<GjjDefaultUserData>>bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                .subscribe(new ApiCallback<GjjDefaultUserData>() {
                    @Override
                    public void onSuccess(GjjDefaultUserData data, String desc) {
                        dismissLoadingDialog();
                        if (data.getAccountList() != null) {
                            for (GjjDefaultUserData.AccountInfoEntity account : data.getAccountList()) {
                                // All three keys must match. For example, an entry with the same
                                // account and city code but business type 1 is skipped when type 0
                                // was asked for. The first match wins and ends the callback.
                                if (TextUtils.equals(account.getCaccount(), caccount)
                                        && TextUtils.equals(account.getCaddressCode(), addressCode)
                                        && account.getBusinessType() == businessType) {
                                    showAccount(account);
                                    return;
                                }
                            }
                        }
                        // Reached when the list is null, is empty or holds no match.
                        showToast(R.string.gjj_query_not_found);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // The base callback handles the error first; then the dialog closes and a
                        // toast is built from desc, with the friendly error text as fallback.
                        super.onError(code, desc);
                        dismissLoadingDialog();
                        showToastOrDefault(desc, R.string.gjj_friendly_error_toast);
                    }
                });
    }

    private void showAccount(GjjDefaultUserData.AccountInfoEntity account) {
        ((TextView) findViewById(R.id.tv_query_city)).setText(account.getCaddressName());
        ((TextView) findViewById(R.id.tv_query_name)).setText(account.getCrealName());
        LinearLayout balances = (LinearLayout) findViewById(R.id.ll_query_balances);
        // Cleared first, so a second call replaces the rows instead of adding to them.
        balances.removeAllViews();
        String[] labels = getResources().getStringArray(R.array.gjj_query_balance_types);
        if (account.getBalList() != null) {
            for (GjjDefaultUserData.UserBalanceEntity balance : account.getBalList()) {
                // Inflated against the list with attachToRoot false, so the row gets LinearLayout
                // params and is then added explicitly below.
                View row = LayoutInflater.from(this).inflate(R.layout.item_gjj_query_balance, balances, false);
                // Types outside the label array fall back to label 0. With three labels, type 2
                // shows labels[2], while type 5 or -1 shows labels[0].
                int type = balance.getType();
                ((TextView) row.findViewById(R.id.tv_balance_label)).setText(labels[type >= 0 && type < labels.length ? type : 0]);
                ((TextView) row.findViewById(R.id.tv_balance_value)).setText(balance.getCbalance());
                balances.addView(row);
            }
        }
    }
}
