package com.lormevio.nets;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lormevio.funds.LormevioFund;
import com.lormevio.location.LocationPermissionManager;

/**
 * Location for one page at a time: each fix goes to the callback last set (a new page view
 * replaces the old one); a fix with a city succeeds.
 */
public class LocationManager implements BDLocationListener {
    private static LocationManager instance;
    private LocationClient client;
    private LocationCallback callback;

    public interface LocationCallback {
        void onLocationResult(BDLocation location, boolean success);
    }

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Locates when the page holds the location permission; otherwise asks the page for it with
     * request code 100, and the page calls startLocation once it is granted.
     */
    public void requestLocation(Fragment page) {
        String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        if (ContextCompat.checkSelfPermission(page.getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            page.requestPermissions(new String[]{permission}, LocationPermissionManager.REQUEST_LOCATION);
        }
    }

    public void startLocation() {
        if (client == null) {
            client = new LocationClient(LormevioFund.getInstance());
            client.registerLocationListener(this);
        }
        client.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        client.stop();
        if (callback != null) {
            callback.onLocationResult(location, location != null && !TextUtils.isEmpty(location.getCity()));
        }
    }
}
