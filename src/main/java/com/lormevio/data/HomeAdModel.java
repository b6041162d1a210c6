package com.lormevio.data;

import java.util.List;

/** Home pop-up advertisements. */
public class HomeAdModel {
    public List<GjjHomeEntryItemData> data;
}
