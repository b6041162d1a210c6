package com.lormevio.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.PermissionHelper;

/**
 * The location permission: asks for it when it is missing and hands the answer (request code 100)
 * to the caller's PermissionCallbacks.
 */
public class LocationPermissionManager {
    /** Request code of the location permission; the page starts locating when it is granted. */
    public static final int REQUEST_LOCATION = 100;
    private static final String PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final LocationPermissionManager instance = new LocationPermissionManager();

    public static LocationPermissionManager getInstance() {
        return instance;
    }

    /** True while the device's location service (network or GPS) is on. */
    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) LormevioFund.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks for the permission when the activity lacks it, through a page added to fm that passes
     * the answer on to callbacks; nothing happens when it is already granted.
     */
    public void requestLocationPermission(Activity activity, FragmentManager fm, PermissionHelper.PermissionCallbacks callbacks) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            RequestFragment request = new RequestFragment();
            request.callbacks = callbacks;
            fm.beginTransaction().add(request, "LOCATION_PERMISSION").commitAllowingStateLoss();
        }
    }

    /** Requests the permission once it is attached, then removes itself. */
    public static class RequestFragment extends Fragment {
        PermissionHelper.PermissionCallbacks callbacks;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(new String[]{PERMISSION}, REQUEST_LOCATION);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (callbacks != null) {
                PermissionHelper.dispatchResult(callbacks, requestCode, permissions, grantResults);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
