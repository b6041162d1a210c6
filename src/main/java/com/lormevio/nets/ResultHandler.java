package com.lormevio.nets;

/**
 * A part of the classic home page that can reload its data on a worker thread.
 */
public interface ResultHandler {
    /** True when nothing is pending: the last load has finished. */
    boolean isDataLoaded();

    /** Drops the pending load; its waiting thread wakes up. */
    void cancel();

    BlockingResult<Integer> createResult();

    /**
     * Loads the data into result. Unless headerRefresh is set, this blocks until the answer
     * arrives, so it must not run on the main thread.
     */
    Object handleResult(BlockingResult<Integer> result, boolean headerRefresh) throws NetworkException;
}
