/*
 * Wraps a list dialog of photo sources taken from a string array. init must run before show, since
 * show uses the dialog that init builds. A tap turns the item's position into an action number for
 * the listener.
 */
package com.lormevio.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lormevio.fundgz.R;

/**
 * Asks where a photo comes from: action 1 is the camera, 2 the gallery; the listener gets the
 * choice.
 */
public class PhotoPicker {

    public interface PickListener {
        void onPickAction(int action);
    }

    private final Activity activity;
    private AlertDialog dialog;
    private PickListener pickListener;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        dialog = new AlertDialog.Builder(activity)
                .setItems(R.array.photo_pick_actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read at tap time; with none set, a choice only closes
                        // the dialog, as Cancel always does.
                        if (pickListener != null) {
                            // which is the 0-based position in the array, so the first item gives
                            // 1 and the second gives 2.
                            pickListener.onPickAction(which + 1);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void setPickListener(PickListener pickListener) {
        this.pickListener = pickListener;
    }

    public void show(String title) {
        dialog.setTitle(title);
        dialog.show();
    }
}
