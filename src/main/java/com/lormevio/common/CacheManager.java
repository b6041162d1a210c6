package com.lormevio.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormevio.funds.LormevioFund;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key/value cache with a lifetime in seconds, kept in the "UserInfo" preferences under
 * "CACHE_" + key as "expiry millis|value" (expiry 0 never expires). An expired entry reads as null
 * and is removed.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return LormevioFund.getInstance().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /** Stored without a lifetime. */
    public void put(String key, String value) {
        put(key, value, 0);
    }

    public void put(String key, String value, int lifetimeSeconds) {
        long expiry = lifetimeSeconds > 0 ? System.currentTimeMillis() + lifetimeSeconds * 1000L : 0;
        preferences().edit().putString("CACHE_" + key, expiry + "|" + value).apply();
    }

    public void putJson(String key, JSONObject value, int lifetimeSeconds) {
        put(key, String.valueOf(value), lifetimeSeconds);
    }

    public String get(String key) {
        String stored = preferences().getString("CACHE_" + key, null);
        if (stored == null) {
            return null;
        }
        int split = stored.indexOf('|');
        long expiry = Long.parseLong(stored.substring(0, split));
        if (expiry != 0 && expiry < System.currentTimeMillis()) {
            preferences().edit().remove("CACHE_" + key).apply();
            return null;
        }
        return stored.substring(split + 1);
    }

    /** The cached JSON object, or null when absent, expired or not an object. */
    public JSONObject getJson(String key) {
        String value = get(key);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }
}
