package com.lormevio.funds;

import com.lormevio.data.GjjHomeEntryItemData;

import java.util.List;

/** A home part that shows the banner list; release stops its auto play. */
public interface BannerContent {
    void setBanners(List<GjjHomeEntryItemData> banners);

    void release();
}
