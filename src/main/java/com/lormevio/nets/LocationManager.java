package com.lormevio.nets;

import android.support.v4.app.Fragment;

import com.baidu.location.BDLocation;

/**
 * Location for one page at a time: the callback last set (a new page view replaces the old one)
 * gets each position LocationHelper locates.
 */
public class LocationManager implements LocationHelper.LocationListener {
    private static LocationManager instance;
    private LocationCallback callback;

    public interface LocationCallback {
        void onLocationResult(BDLocation location, boolean success);
    }

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
            LocationHelper.getInstance().addListener(instance);
        }
        return instance;
    }

    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /** Locates for the page, which is asked for the location permission first when it lacks it. */
    public void requestLocation(Fragment page) {
        LocationHelper.getInstance().register(page);
    }

    public void startLocation() {
        LocationHelper.getInstance().start();
    }

    @Override
    public void onLocationReceived(BDLocation location, boolean succeed) {
        if (callback != null) {
            callback.onLocationResult(location, succeed);
        }
    }
}
