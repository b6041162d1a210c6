package com.lormevio.funds;

/**
 * The application under Robolectric, which picks it up by its name (Test + application class).
 * A device sets ApplicationInfo.nativeLibraryDir; the host leaves it null, and Fresco's SoLoader
 * needs an existing directory there, so the host's part is done here before the app starts.
 */
public class TestLormevioFund extends LormevioFund {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        super.onCreate();
    }
}
