// Stand-in for the Baidu location SDK (no served package): the location client. It reports the
// city set on it with setCity (as a device's position would) to its listener, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
    private static String city;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BDLocationListener listener;

    public LocationClient(Context context) {
    }

    /** The device's current city; null when no position can be found. */
    public static void setCity(String currentCity) {
        city = currentCity;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveLocation(new BDLocation(city));
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
