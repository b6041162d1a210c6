package com.lormevio.interfaces;

/**
 * A home tab page that wants to know when the tab pager selects it (the pager position).
 */
public interface BackKeyHandler {
    void onSelected(int position);
}
