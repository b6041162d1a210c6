/*
 * Stand-in for the Umeng analytics SDK (no served package). It only writes each event to the
 * log under the tag "MobclickAgent", where a run or test can see it.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", eventId);
    }
}
