package com.lormevio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Compares two times written with pattern at the precision of comparePattern (e.g. by day):
     * positive when second is later than first, 0 when equal or unreadable.
     */
    public static int compareDates(String pattern, String comparePattern, String first, String second) {
        SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
        SimpleDateFormat cut = new SimpleDateFormat(comparePattern, Locale.US);
        try {
            Date firstDate = cut.parse(cut.format(in.parse(first)));
            Date secondDate = cut.parse(cut.format(in.parse(second)));
            return secondDate.compareTo(firstDate);
        } catch (ParseException e) {
            return 0;
        }
    }
}
