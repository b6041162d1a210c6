package com.lormevio.utils;

import com.lormevio.fundgz.R;
import com.lormevio.funds.LormevioFund;

/**
 * The backend's addresses. The base URL is the stored setting API_BASE_URL, else the resource
 * api_base_url; every endpoint path the app calls by URL is listed here.
 */
public class AppConfig {
    public static final String PATH_SPLASH_CONFIG = "app/getSplashConfig.go";
    public static final String PATH_APP_CONFIG = "app/getAppConfig.go";
    public static final String PATH_CAPTCHA = "gjj/getYzmImg.go";
    public static final String PATH_CITY_LIST = "gjj/getCityCodes.go";
    public static final String PATH_USER_DATA = "gjj/indexNew.go";
    public static final String PATH_LOGIN_CONFIG = "gjj/logInPageUiConfig.go";
    public static final String PATH_NOTIFY_SERVICE = "gjj/cityNotificationService.go";
    public static final String PATH_LOGIN = "user/gjjlogin.go";
    public static final String PATH_SMS_CODE = "user/gjjSendYzm.go";
    public static final String PATH_SEND_PIN = "user/sendYzmNew.go";
    public static final String PATH_RETRIEVE_PWD = "user/retrievePwd.go";
    public static final String PATH_UNREAD = "user/getUnreadCount.go";
    public static final String PATH_UPLOAD_PHOTO = "user/uploadIcon.go";

    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public String getBaseUrl() {
        return PreferenceUtils.getString("API_BASE_URL",
                LormevioFund.getInstance().getString(R.string.api_base_url));
    }

    private String url(String path) {
        return getBaseUrl() + path;
    }

    /** The fund login's image captcha; the city code is appended to it. */
    public String getCaptchaUrl() {
        return url(PATH_CAPTCHA) + "?addressCode=";
    }

    /** The app config: newest version, push and loan-tab settings. */
    public String getCheckUpdateUrl() {
        return url(PATH_APP_CONFIG);
    }

    public String getCityListUrl() {
        return url(PATH_CITY_LIST);
    }

    /** The logged-in user's fund accounts and balances. */
    public String getUserDataUrl() {
        return url(PATH_USER_DATA);
    }

    public String getLoginConfigUrl() {
        return url(PATH_LOGIN_CONFIG);
    }

    public String getNotifyServiceUrl() {
        return url(PATH_NOTIFY_SERVICE);
    }

    /** Binds a fund account. */
    public String getLoginUrl() {
        return url(PATH_LOGIN);
    }

    /** The SMS code of a fund login. */
    public String getSmsCodeUrl() {
        return url(PATH_SMS_CODE);
    }

    public String getSendPinUrl() {
        return url(PATH_SEND_PIN);
    }

    public String getRetrievePwdUrl() {
        return url(PATH_RETRIEVE_PWD);
    }

    public String getUnreadUrl() {
        return url(PATH_UNREAD);
    }

    public String getUploadPhotoUrl() {
        return url(PATH_UPLOAD_PHOTO);
    }
}
