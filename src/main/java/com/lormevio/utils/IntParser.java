package com.lormevio.utils;

import java.util.Locale;

/**
 * Numbers typed by the user or sent as text by the backend.
 */
public class IntParser {

    public static int parseIntOrDefault(String text, int defValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return defValue;
        }
    }

    /** 0 for text that is no number. */
    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /** amount rounded to the given number of decimals. */
    public static String formatAmount(double amount, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", amount);
    }
}
