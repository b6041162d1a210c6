package com.lormevio.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.youyu.yystat.StatAgent;

/**
 * Sends one named event to both analytics services.
 */
public class EventTracker {

    public static void track(Context context, String eventName) {
        MobclickAgent.onEvent(context, eventName);
        StatAgent.onEvent(context, eventName, null);
    }
}
