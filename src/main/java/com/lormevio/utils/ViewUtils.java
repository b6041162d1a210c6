/*
 * Looks up a view by id below a given root view.
 */
package com.lormevio.utils;

import android.view.View;

public class ViewUtils {

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
