/*
 * The chained setters store the activity, rationale, request code and permission array, and
 * request() then reads all four. The setters must therefore run before request(), which loops over
 * the permission array. request() chooses between answering at once, showing the rationale dialog
 * and asking the system. Answers reach the activity, cast to PermissionCallbacks, either from
 * request() directly or later through the static dispatchResult. showSettingsDialog is a separate
 * static path that sends the user to the app's settings page.
 */
package com.lormevio.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions of a screen: with(activity).rationale(..).requestCode(..).permissions(..)
 * .request() answers onPermissionsGranted at once when all are granted, else asks the system
 * (after the rationale when the user already refused once); the screen hands the system's
 * answer to dispatchResult.
 */
public class PermissionHelper {

    /**
     * request() casts the activity given to with() to this type, so that activity must implement
     * it.
     */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private final Activity activity;
    private String rationale;
    private int requestCode;
    /**
     * Checked in order here, then passed unchanged to the system request and to the callbacks.
     */
    private String[] permissions;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /** activity implements PermissionCallbacks. */
    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper rationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        // granted stays true only if every permission already passes. refusedBefore becomes true
        // if any missing one should show a rationale, which the system reports after an earlier
        // refusal.
        boolean granted = true;
        boolean refusedBefore = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // Because of |=, one refused permission among several is enough. For example, with
                // CAMERA granted and LOCATION refused before, granted ends false and refusedBefore
                // ends true.
                refusedBefore |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (granted) {
            ((PermissionCallbacks) activity).onPermissionsGranted(requestCode, Arrays.asList(permissions));
        } else if (refusedBefore) {
            // OK asks the system with the same array and code. Cancel reports every permission in
            // the array as denied, including any already granted.
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PermissionCallbacks) activity).onPermissionsDenied(requestCode, new ArrayList<>(Arrays.asList(permissions)));
                        }
                    })
                    .show();
        } else {
            // On a first request the system shows its own dialog. Its answer goes to the
            // activity's onRequestPermissionsResult, which is expected to pass it to
            // dispatchResult.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /** Splits the system's answer into granted and denied for the activity's callbacks. */
    public static void dispatchResult(PermissionCallbacks callbacks, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Walks both arrays in step by index. For example, [CAMERA, LOCATION] with [GRANTED,
        // DENIED] gives granted [CAMERA] and denied [LOCATION].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Granted is reported before denied, and each only when its list is non-empty, so a mixed
        // answer calls both and an empty answer calls neither.
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }

    /** Asks to grant perms in the settings: positive opens the app's settings page. */
    public static void showSettingsDialog(final Activity activity, String message, int positiveRes, int negativeRes,
                                          DialogInterface.OnClickListener onNegative, List<String> perms) {
        // The positive button opens this app's details page in system settings, addressed by a
        // package: URI. The negative button runs the caller's own listener.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(negativeRes, onNegative)
                .show();
    }
}
