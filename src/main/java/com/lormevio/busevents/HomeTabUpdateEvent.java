package com.lormevio.busevents;

/**
 * The loan tab's configuration (the app config's "tabConfig"): page URL, title and icons.
 */
public class HomeTabUpdateEvent {
    public int tabIndex;
    public int tabVersion;
    public String pageUrl;
    public String title;
    public String iconSelected;
    public String iconUnselected;

    public String getTabPageUrl() {
        return pageUrl;
    }

    public void setTabPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getTabTitle() {
        return title;
    }
}
