package com.lormevio.common;

import android.os.Handler;
import android.os.Looper;

import com.lormevio.funds.LormevioFund;
import com.squareup.otto.Bus;

/**
 * The app-wide Otto bus, one per application instance. Events posted from a worker thread are
 * handed to the main thread, where every subscriber runs.
 */
public class AppEventBus extends Bus {
    private static AppEventBus instance;
    private static LormevioFund owner;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AppEventBus getInstance() {
        if (instance == null || owner != LormevioFund.getInstance()) {
            instance = new AppEventBus();
            owner = LormevioFund.getInstance();
        }
        return instance;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppEventBus.super.post(event);
                }
            });
        }
    }
}
