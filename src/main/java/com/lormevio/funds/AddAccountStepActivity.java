/*
 * Builds one labelled input row per field of an extra login step and posts them to the login URL.
 * The post carries the step's lparam as clogintype and its stepid. handleIntent reads the step and
 * the for-result flag from the extras that newIntent writes, and onCreate and submit then use
 * them. On code 1 the screen parses the bound account from results.accountInfo and flags the
 * account list for reload. It then posts ChangeAccountEvent and AccountRefreshEvent, opens the
 * query screen unless started for a result, and finishes. Any failure keeps the screen open with a
 * toast.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.busevents.AccountRefreshEvent;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.data.GjjAccountData;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.GjjLoginStepConfig;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundgz.R;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.lormevio.utils.AppConfig;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 登录的下一步（登录接口答-4）：显示该步的输入项，与stepid一起提交到登录接口
 */
public class AddAccountStepActivity extends BaseActivity {
    private GjjLoginStepConfig.ResultsEntity step;
    private boolean addForResult;
    /**
     * A LinkedHashMap keeps the server's input order, so submit reports the first empty field in
     * display order. It is keyed by paramsubmit, so two inputs with the same key keep only the
     * later view, although both rows are shown.
     */
    private final Map<String, EditText> inputViews = new LinkedHashMap<>();

    public static Intent newIntent(Context context, GjjLoginStepConfig stepConfig, boolean addForResult) {
        Intent intent = new Intent(context, AddAccountStepActivity.class);
        // Only the inner results entity is stored, and handleIntent casts it back to that type.
        intent.putExtra("STEP_CONFIG", stepConfig.getResults());
        intent.putExtra("PARAM_ADD_ACCOUNT_FOR_RESULT", addForResult);
        return intent;
    }

    @Override
    protected void handleIntent(Intent data) {
        step = (GjjLoginStepConfig.ResultsEntity) data.getSerializableExtra("STEP_CONFIG");
        addForResult = data.getBooleanExtra("PARAM_ADD_ACCOUNT_FOR_RESULT", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account_step);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(step.title);
        setSupportActionBar(toolbar);
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_step_inputs);
        for (GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity input : step.input) {
            View item = LayoutInflater.from(this).inflate(R.layout.login_input_item, container, false);
            ((TextView) item.findViewById(R.id.input_name)).setText(input.getParamname() + "：");
            EditText edit = (EditText) item.findViewById(R.id.input_edittxt);
            edit.setHint(input.getHint());
            // A field whose name contains both 密 and 码 gets masked input; any other field stays
            // plain text.
            if (input.getParamname().contains("密") && input.getParamname().contains("码")) {
                edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // The submit key, not the display name, becomes the form field name in submit.
            inputViews.put(input.getParamsubmit(), edit);
            container.addView(item);
        }
        setClickListeners(R.id.tv_step_submit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_step_submit) {
            submit();
        }
    }

    private void submit() {
        FormEncodingBuilder params = new FormEncodingBuilder();
        // lparam and stepid are added first, then the inputs in display order.
        params.add("clogintype", step.lparam);
        params.add("stepid", step.stepid);
        for (Map.Entry<String, EditText> entry : inputViews.entrySet()) {
            String value = entry.getValue().getText().toString().trim();
            // Values are trimmed, so a field holding only spaces counts as empty. The first empty
            // field's hint becomes the toast and nothing is sent.
            if (TextUtils.isEmpty(value)) {
                showToast(entry.getValue().getHint().toString());
                return;
            }
            params.add(entry.getKey(), value);
        }
        showLoadingDialog();
        NetClient.request(this, AppConfig.getInstance().getLoginUrl(), params, new NetCallback() {
            @Override
            public void onResponse(RequestMsg response) {
                // The loading dialog is dismissed before any branch, so it closes on both failure
                // and success.
                dismissLoadingDialog();
                if (response.getCode() != 1 || response.getResult() == null) {
                    // The server's desc is shown when present, otherwise the default error text;
                    // the inputs stay filled for another try.
                    showToastOrDefault(response.getDesc(), R.string.gjj_friendly_error_toast);
                    return;
                }
                GjjAccountData data = new GjjAccountData();
                // The bound account sits at results.accountInfo inside the envelope.
                data.fromJson(response.getResult().optJSONObject("results").optJSONObject("accountInfo"));
                // Makes AccountListActivity reload the next time it is shown.
                AccountListActivity.setNeedRefresh(mContext, data.getBusinessType());
                // AddAccountActivity finishes on ChangeAccountEvent, so the form behind this step
                // closes as well.
                AppEventBus.getInstance().post(new ChangeAccountEvent(data.getBusinessType(), data.getCaccount(), data.getAddressCode()));
                AppEventBus.getInstance().post(new AccountRefreshEvent(data.getAddressCode(), data.getBusinessType()));
                // When started for a result, the caller decides what follows. Otherwise the query
                // screen opens for the new account, city and type.
                if (!addForResult) {
                    startActivity(GjjQueryActivity.createIntent(mContext, data.getCaccount(), data.getAddressCode(), data.getBusinessType()));
                }
                showToast(R.string.gjj_bind_account_success);
                finish();
            }
        });
    }
}
