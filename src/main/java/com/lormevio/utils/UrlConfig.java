package com.lormevio.utils;

import com.lormevio.fundgz.R;
import com.lormevio.funds.LormevioFund;

/**
 * Addresses used at launch, and the base of the H5 pages: the stored setting H5_BASE_URL, else
 * the resource h5_base_url.
 */
public class UrlConfig {
    private static final UrlConfig instance = new UrlConfig();

    public static UrlConfig getInstance() {
        return instance;
    }

    public static String getH5BaseUrl() {
        return PreferenceUtils.getString("H5_BASE_URL", LormevioFund.getInstance().getString(R.string.h5_base_url));
    }

    public String getSplashConfigUrl() {
        return AppConfig.getInstance().getBaseUrl() + AppConfig.PATH_SPLASH_CONFIG;
    }

    public String getAppConfigUrl() {
        return AppConfig.getInstance().getCheckUpdateUrl();
    }
}
