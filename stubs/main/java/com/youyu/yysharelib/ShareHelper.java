/*
 * Stand-in for the sharing SDK's share call (no served package). The SDK opens the chosen
 * platform's share screen for a result, which ShareResultHelper reads in the host's
 * onActivityResult; this stand-in opens the system's send screen with the content and the
 * platform number instead.
 */
package com.youyu.yysharelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShareHelper {
    public static final int WECHAT = 0;
    public static final int WECHAT_MOMENTS = 1;
    public static final int QQ = 2;
    public static final int WEIBO = 3;
    public static final int REQUEST_SHARE = 0x5a;

    public static void init(Context context) {
        Log.i("ShareHelper", "init " + context.getPackageName());
    }

    public static void share(Activity activity, int platform, String title, String text, String url) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text + " " + url)
                .putExtra("platform", platform);
        activity.startActivityForResult(send, REQUEST_SHARE);
    }
}
