package com.lormevio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lormevio.data.SourceMsg;
import com.lormevio.funds.LormevioFund;

/**
 * The app's stored settings and login state: the "UserInfo" preferences, plus the small helpers
 * the screens share (sizes, keyboard, image paths).
 */
public class PreferenceUtils {

    private static SharedPreferences prefs() {
        return LormevioFund.getInstance().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The stored text, "" when none. */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /** Logged in while an accessToken is stored. */
    public static boolean isLoggedIn(Context context) {
        return !getString("accessToken").isEmpty();
    }

    /** The chosen city. */
    public static String getCityCode() {
        return getString("PARAMS_USER_CITYCODE");
    }

    public static String getCityName() {
        return getString("PARAMS_USER_CITY");
    }

    /** The distribution channel, the manifest's UMENG_CHANNEL meta-data. */
    public static SourceMsg getSourceMsg() {
        LormevioFund app = LormevioFund.getInstance();
        String channel = "";
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                channel = info.metaData.getString("UMENG_CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always known
        }
        return new SourceMsg(channel);
    }

    /** A full image URL: paths the backend sends relative to its base get the base URL. */
    public static String getImageUrl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = AppConfig.getInstance().getBaseUrl();
        return path.startsWith("/") ? base + path.substring(1) : base + path;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
