package com.lormevio.funds;

/** Told when a page part has loaded: the effective target and the one that was asked for. */
public interface PageListener {
    void onPageLoaded(int target, int requestedTarget);
}
