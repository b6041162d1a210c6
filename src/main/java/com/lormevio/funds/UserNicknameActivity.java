/*
 * Edits the user's nickname and saves it at the backend. start passes the current nickname, which
 * onCreate puts in the edit field. The save button's click sends the trimmed text; a success
 * response posts NickNameChangedEvent with that text and closes the page, while a failure keeps
 * the page open and shows a toast.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.lormevio.busevents.NickNameChangedEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundgz.R;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.lormevio.utils.AppConfig;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * Edits the nickname: the new one is saved at the backend, then NickNameChangedEvent tells the
 * screens showing it and this page closes.
 */
public class UserNicknameActivity extends BaseActivity {
    private EditText nicknameEdit;

    public static void start(Context context, String nickname) {
        Intent intent = new Intent(context, UserNicknameActivity.class);
        intent.putExtra("NICKNAME", nickname);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nickname);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.user_center_nickname);
        setSupportActionBar(toolbar);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        nicknameEdit.setText(getIntent().getStringExtra("NICKNAME"));
        // Save is the only view given this listener, so onClick does not check the view id.
        setClickListeners(R.id.tv_save);
    }

    @Override
    public void onClick(View v) {
        // Trimming makes input of only spaces count as empty, so it is never sent.
        final String nickname = nicknameEdit.getText().toString().trim();
        if (nickname.isEmpty()) {
            showToast(R.string.nickname_empty);
            return;
        }
        showLoadingDialog();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("nickName", nickname);
        NetClient.request(this, AppConfig.getInstance().getBaseUrl() + "user/modifyNickName.go", params, new NetCallback() {
            @Override
            public void onResponse(RequestMsg msg) {
                // Dismissed before either branch, so the dialog closes on success and on failure
                // alike.
                dismissLoadingDialog();
                if (msg.getCode() == 1) {
                    showToast(R.string.nickname_changed);
                    // The event carries the trimmed text that was sent, not the raw field content.
                    AppEventBus.getInstance().post(new NickNameChangedEvent(nickname));
                    finish();
                } else {
                    showToastOrDefault(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }
}
