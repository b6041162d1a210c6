package com.lormevio.utils;

/**
 * Rules of the user forms: login passwords and ID card numbers.
 */
public class InputValidator {

    /** 6-16 letters and digits. */
    public static boolean isValidPassword(String pwd) {
        return pwd != null && pwd.matches("[0-9A-Za-z]{6,16}");
    }

    /** 18 characters (17 digits, then a digit or X) or the old 15 digits. */
    public static boolean isValidIdCard(String idCard) {
        return idCard != null && idCard.matches("\\d{17}[0-9Xx]|\\d{15}");
    }
}
