/*
 * Holds the service banner entries read from the banner key.
 */
package com.lormevio.data;

import java.util.List;

public class ServeBannerModel {
    public List<GjjHomeEntryItemData> banner;
}
