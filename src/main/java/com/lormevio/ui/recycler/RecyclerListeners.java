package com.lormevio.ui.recycler;

/**
 * Listeners of the app's RecyclerView adapters.
 */
public class RecyclerListeners {

    /** A click on the item that shows obj. */
    public interface OnItemClickListener<T> {
        void onItemClick(T obj);
    }
}
