package com.lormevio.ui.customview;

import android.view.View;

/**
 * CheckedTextViewEx 的选中状态监听
 */
public interface CheckedChangeListener {

    /**
     * 选中状态已改变
     *
     * @return false 表示拒绝这次改变，状态恢复原样
     */
    boolean onCheckedChanged(View v, boolean isChecked);

    /**
     * 选中状态即将改变时先回调
     */
    void onCheckedChanging(View v, boolean isChecked);
}
