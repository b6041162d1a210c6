package com.lormevio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormevio.funds.LormevioFund;

import java.util.List;

/**
 * Values kept across launches in the "UserInfo" preferences: plain texts and numbers, and
 * objects stored as Gson JSON.
 */
public class LocalCache {
    private static final Gson gson = new Gson();

    public static SharedPreferences getPreferences(String name) {
        return LormevioFund.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return getPreferences("UserInfo");
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The stored text, null when none. */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putObject(String key, Object value) {
        put(key, gson.toJson(value));
    }

    /** The object stored under key, null when none. */
    public static <T> T get(String key, Class<T> type) {
        String json = getString(key);
        return json == null ? null : gson.fromJson(json, type);
    }

    /** The list stored as JSON under key, null when none. */
    public static <T> List<T> getList(String key, Class<T> type) {
        String json = getString(key);
        return json == null ? null : gson.<List<T>>fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
