package com.lormevio.funds;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lormevio.common.log.Logger;
import com.lormevio.fundgz.R;

import java.lang.ref.WeakReference;

/**
 * The application. Flavour values come from res/values/flavour.xml; a value stored under the same
 * key in the "UserInfo" preferences (as string, int or boolean) wins, so each home variant and
 * style can be picked in a run without editing code.
 */
public class LormevioFund extends Application {

    private static LormevioFund instance;

    public static LormevioFund getInstance() {
        return instance;
    }

    public static LormevioFund from(Activity activity) {
        return (LormevioFund) activity.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.DEBUG = boolSetting("DEBUG", R.bool.debug);
        Fresco.initialize(this);
        UserInfoActivity.initDefaultPhoto();
    }

    /**
     * Called when a page is destroyed. Debug builds check 5 s later that it was collected and log
     * a leak otherwise.
     */
    public void release(Object page) {
        if (AppConfig.DEBUG) {
            final WeakReference<Object> ref = new WeakReference<>(page);
            final String name = page.getClass().getSimpleName();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Runtime.getRuntime().gc();
                    if (ref.get() != null) {
                        Logger.debug("possible leak: " + name + " still referenced after destroy");
                    }
                }
            }, 5000);
        }
    }

    public static int getSkinType() {
        return intSetting("SKIN_TYPE", R.integer.skin_type);
    }

    /** Classic home layout, 0 to 4. */
    public static int getHomeStyle() {
        return intSetting("HOME_STYLE", R.integer.home_style);
    }

    /** Home caches are kept per home style. */
    public static String getCacheKeySuffix() {
        return String.valueOf(getHomeStyle());
    }

    public static int getAppType() {
        return intSetting("APP_TYPE", R.integer.app_type);
    }

    public static int getLaunchType() {
        return intSetting("LAUNCH_TYPE", R.integer.launch_type);
    }

    public static boolean isBlueStyle() {
        return boolSetting("BLUE_STYLE", R.bool.blue_style);
    }

    public static boolean isNewHomeEnabled() {
        return boolSetting("NEW_HOME", R.bool.new_home);
    }

    public static boolean needCheckUpdate() {
        return boolSetting("NEED_CHECK_UPDATE", R.bool.need_check_update);
    }

    private static String storedSetting(String key) {
        Object value = instance.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static int intSetting(String key, int resId) {
        String value = storedSetting(key);
        return value != null ? Integer.parseInt(value) : instance.getResources().getInteger(resId);
    }

    private static boolean boolSetting(String key, int resId) {
        String value = storedSetting(key);
        return value != null ? Boolean.parseBoolean(value) : instance.getResources().getBoolean(resId);
    }
}
