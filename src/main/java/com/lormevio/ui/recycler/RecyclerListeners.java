package com.lormevio.ui.recycler;

/**
 * Listeners of the app's RecyclerView adapters.
 */
public class RecyclerListeners {

    /** A click on the row that shows item. */
    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }
}
