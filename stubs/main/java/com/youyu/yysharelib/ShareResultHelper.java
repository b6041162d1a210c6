/*
 * Stand-in for the sharing SDK's result helper (no served package). It reads the result of the
 * share screen that ShareHelper opened (request code REQUEST_SHARE): RESULT_OK reports 0
 * (shared), RESULT_CANCELED 1 (cancelled), any other result 2 (failed), with the platform the
 * screen returned in the "platform" extra (-1 when none). Other request codes are ignored.
 */
package com.youyu.yysharelib;

import android.app.Activity;
import android.content.Intent;

public class ShareResultHelper {

    public interface ResultListener {
        void onResult(int platform, int stCode);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, ResultListener listener) {
        if (requestCode == ShareHelper.REQUEST_SHARE) {
            int stCode = resultCode == Activity.RESULT_OK ? 0 : resultCode == Activity.RESULT_CANCELED ? 1 : 2;
            listener.onResult(data != null ? data.getIntExtra("platform", -1) : -1, stCode);
        }
    }
}
