/*
 * Reports a tapped list row's view together with the item it shows.
 */
package com.lormevio.ui.adapter;

import android.view.View;

/**
 * 列表条目点击回调
 */
public interface ItemClickListener<T> {

    void onItemClick(View view, T item);
}
