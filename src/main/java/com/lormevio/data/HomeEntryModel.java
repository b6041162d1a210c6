/*
 * Holds the home entry items, nested under config in the indexbanner list.
 */
package com.lormevio.data;

import java.util.List;

public class HomeEntryModel {
    public Config config;

    public static class Config {
        public List<GjjHomeEntryItemData> indexbanner;
    }
}
