package com.lormevio.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.funds.InstrumentActivity;
import com.lormevio.funds.WebActivity;

import java.net.URISyntaxException;

/**
 * Opens an entry, banner or button the backend configures. An entry with logincheck 1 asks for
 * login first. An entry with children opens them as a grid in InstrumentActivity; type 1 opens
 * the screen its target names as an intent URI (the component's class in this app, whatever
 * package the URI names), with android_param "key=value&..." added as string extras; any
 * other type opens the target as a web page.
 */
public class EntryNavigator {
    /** The default user's accounts while known; cleared when the user or the account changes. */
    public static GjjDefaultUserData cache;

    public static void navigate(Context context, FragmentManager fm, GjjHomeEntryItemData entry) {
        if (entry.logincheck == 1 && !LoginDialogs.checkLogin(fm)) {
            return;
        }
        if (ListUtils.isNotEmpty(entry.childArray)) {
            Intent intent = new Intent(context, InstrumentActivity.class);
            intent.putExtra("PARAM_PAGE_TITLE", entry.title);
            intent.putExtra("childArray", entry.childArray);
            context.startActivity(intent);
        } else if (entry.type == 1) {
            try {
                Intent intent = Intent.parseUri(entry.target, Intent.URI_INTENT_SCHEME);
                if (intent.getComponent() == null) {
                    return;
                }
                intent.setComponent(new ComponentName(context, intent.getComponent().getClassName()));
                if (!TextUtils.isEmpty(entry.android_param)) {
                    for (String pair : entry.android_param.split("&")) {
                        String[] kv = pair.split("=", 2);
                        intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                    }
                }
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                // a target that names no screen opens nothing, nor does one that can't be read
            }
        } else {
            WebActivity.start(context, entry.title, entry.target);
        }
    }

    /** A bundled drawable when img names one, else the image URL. */
    public static Uri resolveImageUri(Context context, String img) {
        if (TextUtils.isEmpty(img)) {
            return null;
        }
        if (img.matches("[a-z0-9_]+")) {
            int resId = context.getResources().getIdentifier(img, "drawable", context.getPackageName());
            if (resId != 0) {
                return Uri.parse("res://" + context.getPackageName() + "/" + resId);
            }
        }
        return Uri.parse(PreferenceUtils.getImageUrl(img));
    }
}
