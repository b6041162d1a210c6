package com.lormevio.data;

import java.util.List;

/** One titled group of the service centre. */
public class GjjServiceCenterData {
    public String firsttitle;
    public List<GjjHomeEntryItemData> content;

    public String getFirsttitle() {
        return firsttitle;
    }

    public List<GjjHomeEntryItemData> getContent() {
        return content;
    }
}
