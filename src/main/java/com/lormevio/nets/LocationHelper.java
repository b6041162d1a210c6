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

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device once per start and tells the listeners the result; a fix with a city
 * succeeds and is remembered as the located city.
 */
public class LocationHelper implements BDLocationListener {
    private static LocationHelper instance;
    private static String city = "";
    private final List<LocationListener> listeners = new ArrayList<>();
    private LocationClient client;

    public interface LocationListener {
        void onLocationReceived(BDLocation location, boolean succeed);
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /** The city of the last successful fix, "" before any. */
    public static String getCity() {
        return city;
    }

    public void addListener(LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Locates for the page when it holds the location permission; otherwise asks for it with
     * LocationPermissionManager.REQUEST_LOCATION, and the page calls start once it is granted.
     */
    public void register(Fragment page) {
        String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        if (ContextCompat.checkSelfPermission(page.getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            page.requestPermissions(new String[]{permission}, LocationPermissionManager.REQUEST_LOCATION);
        }
    }

    public void start() {
        if (client == null) {
            client = new LocationClient(LormevioFund.getInstance());
            client.registerLocationListener(this);
        }
        client.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        client.stop();
        boolean succeed = location != null && !TextUtils.isEmpty(location.getCity());
        if (succeed) {
            city = location.getCity();
        }
        for (LocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationReceived(location, succeed);
        }
    }
}
