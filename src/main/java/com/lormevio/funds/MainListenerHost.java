package com.lormevio.funds;

/**
 * The classic home page as its child fragments see it: they ask it to reload parts of the page
 * and register to hear when a page part or the data behind it has changed.
 */
public interface MainListenerHost {
    /** target 0/2 top part, 1 top then news, 3 news only. */
    void refreshData(int target, boolean clearDataFirst);

    void addPageListener(PageListener listener);

    void addDataListener(DataListener listener);
}
