/*
 * Builds an update prompt from an UpdateModel: appversion goes into the title, updatedesc into the
 * body, and confirm hands the whole model to AppUpdater. Only a forceupdate of exactly 1 counts as
 * forced; any other value gives the cancelable form.
 */
package com.lormevio.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lormevio.common.AppUpdater;
import com.lormevio.data.UpdateModel;
import com.lormevio.fundgz.R;

/**
 * Offers the new version with its description; "update" starts the download. A forced update
 * has no "later" button and cannot be cancelled.
 */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(final Context context, final UpdateModel update) {
        super(context);
        setTitle(context.getString(R.string.new_version, update.appversion));
        setMessage(update.updatedesc);
        setCancelable(update.forceupdate != 1);
        setButton(BUTTON_POSITIVE, context.getString(R.string.update_dialog_confirm), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog buttons also close the dialog after their listener runs.
                AppUpdater.getInstance(context).start(update);
            }
        });
        if (update.forceupdate != 1) {
            // A null listener makes "later" only close the dialog.
            setButton(BUTTON_NEGATIVE, context.getString(R.string.update_dialog_later), (OnClickListener) null);
        }
    }

    public void showDialog() {
        // Repeated calls do not show it a second time.
        if (!isShowing()) {
            show();
        }
    }
}
