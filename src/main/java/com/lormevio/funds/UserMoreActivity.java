/*
 * Shows the installed version and the latest known version, and offers an update check, a store
 * rating link and an about page. showVersionInfo reads update info cached under APP_UPDATE_INFO.
 * checkUpdate refreshes that cache from the server, ignores taps within three seconds of the last
 * response, and shows an UpdateDialog when a newer version exists.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lormevio.common.AppUpdater;
import com.lormevio.common.UpdateChecks;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpdateModel;
import com.lormevio.fundgz.R;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.lormevio.ui.dialog.UpdateDialog;
import com.lormevio.utils.AppConfig;
import com.lormevio.utils.DensityUtils;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.LocalCache;
import com.squareup.okhttp.FormEncodingBuilder;

public class UserMoreActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionView;
    private TextView serverVersionView;
    /**
     * Set when a response arrives, not when the request is sent. It starts at 0, so the first
     * check always goes through.
     */
    private long lastCheckTime;
    /**
     * Created with the first newer model and reused. Later checks only call showDialog on it.
     */
    private UpdateDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_more);
        initToolbar();
        initVersionViews();
        showVersionInfo();
        setClickListeners(R.id.usercenter_version_layout,R.id.tv_score,R.id.tv_about_us);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gjj_user_center_more);
        setSupportActionBar(toolbar);
    }

    private void initVersionViews(){
        versionView=(TextView)findViewById(R.id.gjj_user_center_version);
        serverVersionView=(TextView)findViewById(R.id.gjj_version_server);
    }

    private void showVersionInfo(){
        versionView.setText(getString(R.string.current_version, DensityUtils.getInstance().getVersionName()));

        // The label reflects the last check that reached the server, not a live query.
        UpdateModel updateModel= LocalCache.get("APP_UPDATE_INFO",UpdateModel.class);
        if(UpdateChecks.hasNewVersion(updateModel)) {
            serverVersionView.setText(getString(R.string.new_version,updateModel.appversion));
        }else {
            serverVersionView.setText("已是最新版本");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.usercenter_version_layout:{
                checkUpdate();
            }
            break;
            case R.id.tv_score:{
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("market://details?id=" + "com.lormevio.fundgz");
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("未安装应用市场!");
                }
            }
            break;

            case R.id.tv_about_us:{
                Intent intent = new Intent();
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    private void checkUpdate(){

        // Example: a tap 2 seconds after the last response is ignored; a tap at 3 seconds or later
        // goes through.
        if(System.currentTimeMillis()-lastCheckTime<3000) return;

        // When AppUpdater reports an update in progress, no request is sent.
        if(AppUpdater.getInstance(this).isUpdating()){
            showToast("app正在后台更新...");
            return;
        }

        showLoadingDialog();
        FormEncodingBuilder params=new FormEncodingBuilder();
        params.add("skin",""+LormevioFund.getSkinType());

        NetClient.request(this, AppConfig.getInstance().getCheckUpdateUrl(),params,new NetCallback() {
            @Override
            public void onResponse(RequestMsg msg) {
                dismissLoadingDialog();

                lastCheckTime=System.currentTimeMillis();

                // Any code other than 1 shows the same hint used when no update exists.
                if(msg.getCode()!=1){
                    showToast(R.string.gjj_user_center_upgrade_hint);
                }else {
                    // The model sits under results.app in the reply. It is cached even when it is
                    // not newer, so showVersionInfo reflects this reply the next time the screen
                    // opens.
                    String res= JsonUtils.getValue(msg.getResult(),"results");
                    res=JsonUtils.getValue(res,"app");

                    UpdateModel updateModel=JsonUtils.parseObject(res, UpdateModel.class);
                    LocalCache.putObject("APP_UPDATE_INFO",updateModel);

                    if(UpdateChecks.hasNewVersion(updateModel)){
                        if(updateDialog==null){
                            updateDialog=new UpdateDialog(UserMoreActivity.this,updateModel);
                        }
                        updateDialog.showDialog();
                    }else {
                        showToast(R.string.gjj_user_center_upgrade_hint);
                    }
                }
            }
        });
    }
}
