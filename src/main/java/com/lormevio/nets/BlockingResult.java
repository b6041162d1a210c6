package com.lormevio.nets;

/**
 * A value that a worker thread waits for on this object's monitor. setResult and cancel wake
 * the waiting thread; reset makes the object reusable for the next load.
 */
public class BlockingResult<T> {
    private T value;
    private boolean cancelled;

    public synchronized void setResult(T value) {
        this.value = value;
        notifyAll();
    }

    public synchronized T getValue() {
        return value;
    }

    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public synchronized void reset() {
        value = null;
        cancelled = false;
    }
}
