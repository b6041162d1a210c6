package com.lormevio.common;

import android.content.pm.PackageManager;

import com.lormevio.data.UpdateModel;
import com.lormevio.funds.LormevioFund;

/**
 * Compares the server's newest version with the installed one.
 */
public class UpdateChecks {

    /** True when update names a higher version code than the installed app's. */
    public static boolean hasNewVersion(UpdateModel update) {
        if (update == null) {
            return false;
        }
        LormevioFund app = LormevioFund.getInstance();
        try {
            return update.versioncode > app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
