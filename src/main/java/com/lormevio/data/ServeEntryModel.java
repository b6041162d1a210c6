/*
 * Holds the quick-entry items of the service screen under quickentry.
 */
package com.lormevio.data;

import java.util.List;

public class ServeEntryModel {
    public List<GjjHomeEntryItemData> quickentry;
}
