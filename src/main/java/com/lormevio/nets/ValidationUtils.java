package com.lormevio.nets;

/**
 * Checks of the values the loan calculation works with.
 */
public class ValidationUtils {

    /** The loan calculation knows the cities by their 6-digit region code; no city chosen is not supported. */
    public static boolean isSupportedCity(String cityCode) {
        return cityCode != null && cityCode.matches("\\d{6}");
    }
}
