package com.lormevio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Rules of the user forms: login passwords and ID card numbers.
 */
public class InputValidator {

    /** 6-16 letters and digits. */
    public static boolean isValidPassword(String pwd) {
        return pwd != null && pwd.matches("[0-9A-Za-z]{6,16}");
    }

    /**
     * 18 characters (17 digits, then a digit or X) or the old 15 digits, with a real birth date
     * at its place (yyyyMMdd, or yyMMdd in the old form).
     */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        String birth;
        if (idCard.matches("\\d{17}[0-9Xx]")) {
            birth = idCard.substring(6, 14);
        } else if (idCard.matches("\\d{15}")) {
            birth = "19" + idCard.substring(6, 12);
        } else {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            format.parse(birth);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
