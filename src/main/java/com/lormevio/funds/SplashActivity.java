/*
 * Shows a full-screen splash for 1.5 seconds, then starts push, opens IntroActivity and finishes.
 * The image is the file cached in the app cache dir when it exists and the stored SPLASH_VERSION
 * is non-zero; otherwise it is the bundled drawable. Meanwhile loadSplash takes the splash config
 * from CacheManager or fetches it. applySplashConfig compares its version with the stored one and
 * may download a new image for the screen density. When an update check is due, checkAppUpdate
 * stores update info, config values and loan-tab settings, and posts the tab settings on the event
 * bus.
 */
package com.lormevio.funds;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.common.CacheManager;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpdateModel;
import com.lormevio.fundgz.R;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.lormevio.push.PushManager;
import com.lormevio.service.CyPushService;
import com.lormevio.ui.ShareDialog;
import com.lormevio.utils.DensityUtils;
import com.lormevio.utils.FileUtils;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.LocalCache;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.utils.UrlConfig;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youyu.yystat.StatAgent;

import java.io.IOException;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Its pending runnable is removed in onDestroy, so a splash closed early never opens
     * IntroActivity later.
     */
    private Handler handler = new Handler();
    private int splashVersion;
    private String splashPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        StatAgent.init(this);

        // The user center offers sharing only outside debug builds.
        if (!com.lormevio.funds.AppConfig.DEBUG) {
            ShareDialog.init(this);
        }

        //读取闪屏缓存信息
        initSplashState();
        SimpleDraweeView simpleDraweeView = findViewById(R.id.splash_image);
        // The file can exist while the version is 0, after applySplashConfig has reset it. The
        // default drawable is shown then.
        if (FileUtils.exists(splashPath) && splashVersion != 0) {
            //显示缓存图片
            simpleDraweeView.setImageURI(Uri.fromFile(FileUtils.getFile(splashPath)));
        } else {
            //显示默认图片
            simpleDraweeView.setBackgroundResource(R.drawable.splash_screen);
        }
        //延时1.5秒，跳转引导页
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initPush();
                openActivity(IntroActivity.class);
                finish();
            }
        }, 1500);
        //加载配置数据
        loadSplash();
    }

    private void initSplashState() {
        splashVersion = LocalCache.getInt("SPLASH_VERSION", 0);
        // The same path is read here and written by downloadSplashImage, so a downloaded image
        // appears on the next start.
        splashPath = getCacheDir().getPath() + "/splash.jpg";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The splash config is always loaded; the app update check runs only when
     * LormevioFund.needCheckUpdate() says so.
     */
    private void loadSplash() {
        //加载闪屏页配置
        fetchSplashConfig();
        if (LormevioFund.needCheckUpdate()) {
            //检查版本更新
            checkAppUpdate();
        }
    }

    private void fetchSplashConfig() {
        // A cached config skips the request entirely. A fetched one is cached with a lifetime
        // argument of 24 * 3600 = 86400.
        JSONObject cache = CacheManager.getInstance().getJson("SPLASH");
        if (cache != null) {
            applySplashConfig(cache);
        } else {
            NetClient.request(this, UrlConfig.getInstance().getSplashConfigUrl(), null, new NetCallback() {
                @Override
                public void onResponse(RequestMsg msg) {
                    // The config sits at results.config.android in the response.
                    JSONObject config = JsonUtils.getJsonObject(msg.getResult(), "results", "config", "android");
                    // A failed request or an error answer has no config: the stored splash stays.
                    if (config != null) {
                        applySplashConfig(config);
                        CacheManager.getInstance().putJson("SPLASH", config, 24 * 3600);
                    }
                }
            });
        }
    }

    private void applySplashConfig(JSONObject result) {
        // A missing "version" reads as 0.
        int version = JsonUtils.getInt(result, "version", 0);
        // Trace with stored version 3: server 0 stores 0, so the default image shows from then on.
        // Server 5 downloads a new image and stores 5. Server 2 or 3 changes nothing. With stored
        // 0 and server 0, nothing happens either.
        if (version == 0 && splashVersion != 0) {
            LocalCache.putInt("SPLASH_VERSION", version);
        } else if (version > splashVersion) {
            downloadSplashImage(pickDensityUrl(result));
            // The new version is stored before the download finishes; the failure path in
            // downloadSplashImage writes the old value back.
            LocalCache.putInt("SPLASH_VERSION", version);
        }
    }

    /**
     * Chooses the image URL by screen density. Any density not matched as mdpi, hdpi or xhdpi
     * falls to "xxhdpi", and a null config gives "".
     */
    private String pickDensityUrl(JSONObject result) {
        if (result != null) {
            if (DensityUtils.isMdpi()) {
                return JsonUtils.getString(result, "mdpi");
            } else if (DensityUtils.isHdpi()) {
                return JsonUtils.getString(result, "hdpi");
            } else if (DensityUtils.isXhdpi()) {
                return JsonUtils.getString(result, "xhdpi");
            } else {
                return JsonUtils.getString(result, "xxhdpi");
            }
        }
        return "";
    }

    private void downloadSplashImage(String url) {
        // An empty URL downloads nothing, yet the caller still stores the new version.
        if (!StringUtils.isEmpty(url)) {
            Request request = new Request.Builder().url(url).build();
            NetClient.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // The old version is stored again, so a later start downloads the image anew.
                    LocalCache.putInt("SPLASH_VERSION", splashVersion);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    ResponseBody body = response.body();
                    // Nothing is written when the server answers with an error or no body.
                    if (!response.isSuccessful()) {
                        // A non-success status reuses onFailure with a null exception, so it gets
                        // the same version restore.
                        onFailure(response.request(), null);
                    } else if (body != null) {
                        // OkHttp runs this callback off the main thread; the bytes overwrite the
                        // file at splashPath.
                        FileUtils.writeToFile(FileUtils.getFile(splashPath), body.bytes(), true);
                    }
                }
            });
        }
    }

    private void checkAppUpdate() {
        String url = UrlConfig.getInstance().getAppConfigUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("skin", String.valueOf(LormevioFund.getSkinType()));
        params.add("channel", PreferenceUtils.getSourceMsg().getUmengChannel());
        // Sends the tab version saved by an earlier response, or "1" when none is saved yet.
        params.add("tabVersion",LocalCache.getPreferences("UserInfo").getString("LOAN_PAGE_INFO_VERSION","1"));
        NetClient.request(this, url, params, new NetCallback() {
            @Override
            public void onResponse(RequestMsg msg) {
                // Only result code 1 is applied; any other answer leaves every stored value
                // unchanged.
                if (msg.getCode() == 1) {
                    JSONObject results = JsonUtils.getJsonObject(msg.getResult(), "results");
                    //应用更新
                    UpdateModel update = JsonUtils.parseObject(JsonUtils.getJsonObject(results, "app"), UpdateModel.class);
                    LocalCache.putObject("APP_UPDATE_INFO", update);
                    //系统配置
                    JSONObject config = JsonUtils.getJsonObject(results, "config");
                    PreferenceUtils.putString("mqgid", JsonUtils.getString(config, "mqgid"));
                    //配置推送
                    CyPushService.start(SplashActivity.this, JsonUtils.getString(config, "websocket"));

                    // A missing "msgcontrol" is stored as "1".
                    PreferenceUtils.putString("ONLINE_SERVICE_TYPE", String.valueOf(JsonUtils.getInt(config, "msgcontrol", 1)));
                    //借款页Tab配置
                    HomeTabUpdateEvent tabUpdate = JsonUtils.parseObject(JsonUtils.getJsonObject(results, "tabConfig"), HomeTabUpdateEvent.class);
                    if (tabUpdate != null) {
                        // tabIndex is set to 1 before the settings are saved and posted. The saved
                        // version becomes the tabVersion sent by the next check.
                        tabUpdate.tabIndex = 1;
                        LocalCache.getPreferences("UserInfo")
                                .edit()
                                .putString("LOAN_PAGE_INFO_VERSION",String.valueOf(tabUpdate.tabVersion))
                                .putString("LOAN_PAGE_INFO_URL",tabUpdate.pageUrl)
                                .putString("LOAN_PAGE_INFO_TITLE",tabUpdate.title)
                                .putString("LOAN_PAGE_INFO_ICON_SEL",tabUpdate.iconSelected)
                                .putString("LOAN_PAGE_INFO_ICON_UNSEL",tabUpdate.iconUnselected)
                                .apply();
                        // Subscribers on AppEventBus receive the same object, with tabIndex set.
                        AppEventBus.getInstance().post(tabUpdate);
                    }
                }
            }
        });
    }

    /**
     * Called only from the delayed runnable, so push starts when the splash ends, just before
     * IntroActivity opens. Debug mode follows AppConfig.DEBUG.
     */
    private void initPush() {
        PushManager.getInstance(this).setAppKey("YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY");
        PushManager.getInstance(this).setDebugMode(AppConfig.DEBUG);
        PushManager.getInstance(this).setEnabled(true);
        PushManager.getInstance(this).start();
    }

}
