package com.lormevio.funds;

/**
 * The pull state of the home page's refresh layout as the top content sees it. States: 0 idle,
 * 1 pulling, 2 refreshing.
 */
public interface ScrollListener {
    /** Entering state 2 starts a refresh; animate lets the top content spring back. */
    void setState(int state, boolean animate);

    void setStateCallback(Callback callback);

    interface Callback {
        void onStateChanged(int newState, int oldState);
    }
}
