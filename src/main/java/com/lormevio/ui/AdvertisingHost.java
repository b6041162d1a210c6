package com.lormevio.ui;

import com.lormevio.data.GjjHomeEntryItemData;

import java.util.List;

/** A home part that holds the server's adverts and can pop the current one up. */
public interface AdvertisingHost {
    void setAdvertising(List<GjjHomeEntryItemData> advertising);

    void show();
}
