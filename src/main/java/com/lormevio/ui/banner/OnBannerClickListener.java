package com.lormevio.ui.banner;

/**
 * A click on the banner page at position (index into the list handed to setData).
 */
public interface OnBannerClickListener {
    void onBannerClick(int position);
}
