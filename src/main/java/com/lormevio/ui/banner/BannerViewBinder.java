package com.lormevio.ui.banner;

import android.content.Context;
import android.view.View;

/**
 * Makes the page views of a SimpleBanner and shows one item of type T on such a view.
 */
public interface BannerViewBinder<T> {
    View createBannerView(Context context);

    void bindBannerView(Context context, T data, View view);
}
