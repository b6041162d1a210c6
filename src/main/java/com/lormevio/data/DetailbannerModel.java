package com.lormevio.data;

import java.util.List;

/** Banners of the account detail page. */
public class DetailbannerModel {
    public List<GjjHomeEntryItemData> banner;
}
