package com.lormevio.utils;

public class StringUtils {

    /** text as part of an analytics event name: only letters, digits, '_' and Chinese characters. */
    public static String sanitize(String text) {
        return text == null ? "" : text.replaceAll("[^0-9A-Za-z_\\u4e00-\\u9fa5]", "");
    }
}
