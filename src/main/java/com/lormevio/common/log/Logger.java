package com.lormevio.common.log;

import android.util.Log;

import com.lormevio.funds.AppConfig;

/**
 * Debug log, written only when the debug switch is on.
 */
public class Logger {
    private static final String TAG = "Lormevio";

    public static void debug(String message) {
        if (AppConfig.DEBUG) {
            Log.d(TAG, message);
        }
    }
}
