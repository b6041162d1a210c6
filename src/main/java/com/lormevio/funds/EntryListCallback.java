package com.lormevio.funds;

import com.lormevio.data.GjjHomeEntryItemData;

import java.util.List;

/** A home part that shows the entry list. */
public interface EntryListCallback {
    void setEntries(List<GjjHomeEntryItemData> entries);
}
