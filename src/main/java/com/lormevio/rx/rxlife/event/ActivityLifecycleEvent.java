package com.lormevio.rx.rxlife.event;

/**
 * Activity lifecycle points a request can be bound to.
 */
public enum ActivityLifecycleEvent {
    DESTROY
}
