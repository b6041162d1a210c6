/*
 * Places children left to right in rows, starting a new row when the next cell would pass the
 * right padding. A cell is a child plus the four margins from setChildMargin. Each RadioButton
 * added gets an id and the shared child listener, which unchecks the other RadioButtons when one
 * is checked and reports the checked id. onMeasure and onLayout apply the same wrapping rule, so a
 * change to one has to be made in the other.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * 单选按钮组，子按钮按行排列、放不下时换行，每个子按钮四周留 setChildMargin 给出的间距
 */
public class FNRadioGroup extends ViewGroup {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FNRadioGroup group, int checkedId);
    }

    private int childLeft;
    private int childTop;
    private int childRight;
    private int childBottom;
    private OnCheckedChangeListener listener;

    /**
     * Unchecking the other buttons calls this listener again with isChecked false, which returns
     * at once; that stops recursion and means only checks are reported, never unchecks.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (!isChecked) {
                return;
            }
            // Only direct RadioButton children are visited; other views, and buttons nested
            // deeper, keep their state.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != button && child instanceof RadioButton) {
                    ((RadioButton) child).setChecked(false);
                }
            }
            if (listener != null) {
                listener.onCheckedChanged(FNRadioGroup.this, button.getId());
            }
        }
    };

    public FNRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildMargin(int left, int top, int right, int bottom) {
        childLeft = left;
        childTop = top;
        childRight = right;
        childBottom = bottom;
        requestLayout();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof RadioButton) {
            // An id set in XML is kept; otherwise a generated one makes checkedId tell the buttons
            // apart.
            if (child.getId() == View.NO_ID) {
                child.setId(View.generateViewId());
            }
            ((RadioButton) child).setOnCheckedChangeListener(childListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for cells inside the left and right padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cellWidth = childLeft + child.getMeasuredWidth() + childRight;
            int cellHeight = childTop + child.getMeasuredHeight() + childBottom;
            // Requiring x > 0 lets a cell wider than the whole row sit alone on a row instead of
            // leaving an empty row first. At width 300 with 120-wide cells, the third cell would
            // reach 360, so it wraps and the height covers two rows.
            if (x > 0 && x + cellWidth > width) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += cellWidth;
            rowHeight = Math.max(rowHeight, cellHeight);
        }
        // The last row is never added inside the loop, so it is added here with the vertical
        // padding.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // The width is always the spec's size, whatever the children need. With a size of 0, every
        // cell after the first wraps onto its own row.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Same limit as in onMeasure: x starts at the left padding instead of 0, so comparing
        // against width minus right padding gives the same wrap points when the view is laid out
        // at its measured width.
        int width = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cellWidth = childLeft + child.getMeasuredWidth() + childRight;
            int cellHeight = childTop + child.getMeasuredHeight() + childBottom;
            if (x > getPaddingLeft() && x + cellWidth > width) {
                y += rowHeight;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            // The child sits inside its cell, offset by the left and top margins.
            child.layout(x + childLeft, y + childTop, x + childLeft + child.getMeasuredWidth(), y + childTop + child.getMeasuredHeight());
            x += cellWidth;
            rowHeight = Math.max(rowHeight, cellHeight);
        }
    }
}
