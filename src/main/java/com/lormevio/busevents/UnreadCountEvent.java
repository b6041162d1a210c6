package com.lormevio.busevents;

/**
 * The number of unread messages.
 */
public class UnreadCountEvent {
    public final int count;

    public UnreadCountEvent(int count) {
        this.count = count;
    }
}
