/*
 * Rebuilds the text as it would be after the edit and keeps the edit only if that text is digits
 * with an optional point and up to decimals places.
 */
package com.lormevio.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts a number with at most the given count of decimal places.
 */
public class DecimalInputFilter implements InputFilter {
    private final int decimals;

    public DecimalInputFilter(int decimals) {
        this.decimals = decimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // With decimals 2, typing 5 after "1.23" gives "1.235", which fails, so "" drops it; null
        // keeps the edit.
        return result.matches("\\d*(\\.\\d{0," + decimals + "})?") ? null : "";
    }
}
