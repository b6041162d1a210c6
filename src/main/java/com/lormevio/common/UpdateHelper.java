package com.lormevio.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.lormevio.data.UpdateModel;
import com.lormevio.fundgz.R;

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
        if (update == null || context == null) {
            return false;
        }
        try {
            return update.versioncode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void showDialog(final Context context, final UpdateModel update) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.update_dialog_title, update.appversion))
                .setMessage(update.updatedesc)
                .setCancelable(update.forceupdate != 1)
                .setPositiveButton(R.string.update_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.downloadurl)));
                    }
                });
        if (update.forceupdate != 1) {
            builder.setNegativeButton(R.string.update_dialog_later, null);
        }
        builder.show();
    }
}
