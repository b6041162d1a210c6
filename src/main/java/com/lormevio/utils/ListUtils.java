package com.lormevio.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.lormevio.funds.LormevioFund;

import java.util.Collection;

/**
 * Shared small helpers: list checks, drawable names, input setup and view cleanup.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    /** The drawable resource named name, 0 when there is none. */
    public static int getDrawableId(String name) {
        Context app = LormevioFund.getInstance();
        return name == null ? 0 : app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    public static String getDrawableName(int resId) {
        return LormevioFund.getInstance().getResources().getResourceEntryName(resId);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileNumber(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /** Up to 18 characters of digits and X. */
    public static void setupIdCardInput(EditText edit) {
        edit.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), new InputFilter.AllCaps()});
    }

    /** Up to 11 digits. */
    public static void setupPhoneInput(EditText edit) {
        edit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Stops and frees webView; removeFromParent takes it out of its layout first. */
    public static void destroyWebView(WebView webView, boolean removeFromParent) {
        if (removeFromParent && webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }
}
