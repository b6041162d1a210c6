/*
 * Holds the banner entries of the guide page, each a home entry item.
 */
package com.lormevio.data;

import java.util.List;

public class GuideBannerModel {
    public List<GjjHomeEntryItemData> banner;
}
