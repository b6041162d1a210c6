package com.lormevio.funds;

/** Told when the data behind the home page changed (for example the city). */
public interface DataListener {
    void onDataChanged();
}
