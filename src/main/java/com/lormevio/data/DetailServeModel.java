package com.lormevio.data;

import java.util.List;

/** Every nearby service of the around-services list. */
public class DetailServeModel {
    public List<GjjHomeEntryItemData> aroundservice;
}
