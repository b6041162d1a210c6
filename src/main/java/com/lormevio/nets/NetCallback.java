package com.lormevio.nets;

import com.lormevio.data.RequestMsg;

/**
 * Receives the answer of one NetClient call on the main thread. A failed call arrives as a
 * RequestMsg with code -1 and no result.
 */
public interface NetCallback {
    void onResponse(RequestMsg msg);
}
