/*
 * Calls onCheckedChanging before a new state is applied and onCheckedChanged after it. It puts the
 * old state back whenever onCheckedChanged returns false.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * 选中状态的改变可以被监听者拒绝的 CheckedTextView
 */
public class CheckedTextViewEx extends CheckedTextView {

    private CheckedChangeListener listener;

    public CheckedTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current state again returns here, so neither callback fires.
        if (checked == isChecked()) {
            return;
        }
        if (listener == null) {
            super.setChecked(checked);
            return;
        }
        listener.onCheckedChanging(this, checked);
        super.setChecked(checked);
        if (!listener.onCheckedChanged(this, checked)) {
            // The revert goes straight to the superclass, so it triggers no further callbacks.
            super.setChecked(!checked);
        }
    }
}
