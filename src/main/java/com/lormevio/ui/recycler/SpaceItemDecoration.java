package com.lormevio.ui.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item of a RecyclerView the same offsets (pixels) on each side.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final Rect offsets = new Rect();

    public void setOffsets(int left, int top, int right, int bottom) {
        offsets.set(left, top, right, bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(offsets);
    }
}
