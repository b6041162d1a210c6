package com.lormevio.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.lormevio.funds.LormevioFund;

public class StringUtils {

    /** text as part of an analytics event name: only letters, digits, '_' and Chinese characters. */
    public static String sanitize(String text) {
        return text == null ? "" : text.replaceAll("[^0-9A-Za-z_\\u4e00-\\u9fa5]", "");
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /** The app's string resource, formatted with args. */
    public static String getString(int resId, Object... args) {
        return LormevioFund.getInstance().getString(resId, args);
    }

    /**
     * text with the first occurrence of part drawn in the colour colorRes and the text size
     * sizeRes (a dimension); -1 leaves that style out.
     */
    public static CharSequence getHighlightText(Context context, String text, String part, int colorRes, int sizeRes) {
        SpannableString span = new SpannableString(text);
        int start = TextUtils.isEmpty(part) ? -1 : text.indexOf(part);
        if (start >= 0) {
            int end = start + part.length();
            if (colorRes != -1) {
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (sizeRes != -1) {
                span.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(sizeRes)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
