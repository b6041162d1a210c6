/*
 * Stand-in for the in-house statistics SDK (no served package). It only writes init and each
 * event to the log under the tag "StatAgent".
 */
package com.youyu.yystat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatAgent {

    public static void init(Context context) {
        Log.i("StatAgent", "init " + context.getPackageName());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i("StatAgent", eventId);
    }
}
