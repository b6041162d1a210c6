package com.lormevio.common;

import android.content.Context;

import com.lormevio.data.UpdateModel;
import com.lormevio.ui.dialog.UpdateDialog;

/**
 * Offers the server's newer app version: checkUpdate asks once per version and run, showUpdate
 * asks again on every return to the page while the update is forced.
 */
public class UpdateHelper {
    private static int offeredVersion = -1;

    public static void checkUpdate(Context context, UpdateModel update) {
        if (isNewer(context, update) && update.versioncode != offeredVersion) {
            offeredVersion = update.versioncode;
            showDialog(context, update);
        }
    }

    public static void showUpdate(Context context, UpdateModel update) {
        if (isNewer(context, update) && update.forceupdate == 1) {
            showDialog(context, update);
        }
    }

    private static boolean isNewer(Context context, UpdateModel update) {
        return context != null && UpdateChecks.hasNewVersion(update);
    }

    private static void showDialog(Context context, UpdateModel update) {
        new UpdateDialog(context, update).showDialog();
    }
}
