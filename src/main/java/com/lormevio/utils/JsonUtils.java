package com.lormevio.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reading backend JSON: null-safe org.json lookups, and Gson mapping of JSON text or org.json
 * values to the app's models.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    /** Follows the keys down from json; null when json is null or a key is missing. */
    public static JSONObject getJsonObject(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json == null) {
                return null;
            }
            json = json.optJSONObject(key);
        }
        return json;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    /** The value as text, "" when missing. */
    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key);
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        return json == null ? defValue : json.optInt(key, defValue);
    }

    /**
     * Follows the keys down from json (a JSONObject or JSON text) and answers the last value as
     * text; null when a step is missing.
     */
    public static String getValue(Object json, String... keys) {
        try {
            Object value = json;
            for (String key : keys) {
                if (value == null) {
                    return null;
                }
                JSONObject object = value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
                value = object.opt(key);
            }
            return value == null ? null : value.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    /** Maps json (JSON text or an org.json value) to type; null for null. */
    public static <T> T parseObject(Object json, Class<T> type) {
        return json == null ? null : gson.fromJson(json.toString(), type);
    }

    /** Maps a JSON array (text or JSONArray) to a list of type; null for null. */
    public static <T> List<T> parseList(Object json, Class<T> type) {
        return json == null ? null
                : gson.<List<T>>fromJson(json.toString(), TypeToken.getParameterized(List.class, type).getType());
    }
}
