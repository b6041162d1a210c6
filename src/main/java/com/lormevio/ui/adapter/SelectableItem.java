/*
 * Supplies the one-line text that a list dialog shows for an item.
 */
package com.lormevio.ui.adapter;

/**
 * 可在列表对话框中显示为一行文字的条目
 */
public interface SelectableItem {

    String getItemContent();
}
