package com.lormevio.rx.rxlife.event;

/**
 * Fragment lifecycle points a request can be bound to.
 */
public enum FragmentLifecycleEvent {
    DESTROY_VIEW
}
