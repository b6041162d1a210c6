package com.lormevio.push;

import android.content.Context;
import android.content.Intent;

import com.lormevio.service.CyPushService;

/**
 * Settings of the program's own push channel. start() brings up CyPushService while push is
 * enabled; the service sends the app keys when it binds and logs each message in debug mode.
 */
public class PushManager {
    private static PushManager instance;
    private Context context;
    private String appId;
    private String appKey;
    private boolean debugMode;
    private boolean enabled;

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setAppKey(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void start() {
        if (enabled) {
            context.startService(new Intent(context, CyPushService.class));
        }
    }
}
