/*
 * Reads the screen density, screen width and app version through the application instance.
 */
package com.lormevio.utils;

import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.lormevio.funds.LormevioFund;

/**
 * Facts about the device screen and the installed app.
 */
public class DensityUtils {
    /**
     * The instance is needed only for getVersionName, the one method that is not static.
     */
    private static final DensityUtils instance = new DensityUtils();

    public static DensityUtils getInstance() {
        return instance;
    }

    private static int densityDpi() {
        return LormevioFund.getInstance().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * These are upper bounds: at 240 dpi isMdpi is false while isHdpi and isXhdpi are true.
     */
    public static boolean isMdpi() {
        return densityDpi() <= DisplayMetrics.DENSITY_MEDIUM;
    }

    public static boolean isHdpi() {
        return densityDpi() <= DisplayMetrics.DENSITY_HIGH;
    }

    public static boolean isXhdpi() {
        return densityDpi() <= DisplayMetrics.DENSITY_XHIGH;
    }

    /**
     * In pixels, for the orientation the display metrics currently report.
     */
    public static int getScreenWidth() {
        return LormevioFund.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /** The FileProvider authority declared in the manifest. */
    public static String getFileProviderAuthority() {
        return LormevioFund.getInstance().getPackageName() + ".fileprovider";
    }

    public String getVersionName() {
        LormevioFund app = LormevioFund.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so this empty string is only a fallback.
            return "";
        }
    }
}
