/*
 * Shows a short toast of a string resource, with the application singleton as context.
 */
package com.lormevio.utils;

import android.widget.Toast;

import com.lormevio.funds.LormevioFund;

public class ToastUtils {

    public static void show(int resId) {
        Toast.makeText(LormevioFund.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
