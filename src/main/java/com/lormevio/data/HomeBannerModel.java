/*
 * Holds the home advertising entries, nested under config in the advertiseindex list.
 */
package com.lormevio.data;

import java.util.List;

public class HomeBannerModel {
    public Config config;

    public static class Config {
        public List<GjjHomeEntryItemData> advertiseindex;
    }
}
