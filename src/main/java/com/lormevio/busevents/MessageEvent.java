package com.lormevio.busevents;

/**
 * Message state from the push channel: status 1 while anything is unread, else 0.
 */
public class MessageEvent {
    private final int status;

    public MessageEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
