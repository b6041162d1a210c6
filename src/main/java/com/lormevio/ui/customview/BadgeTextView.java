package com.lormevio.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.utils.PreferenceUtils;

/**
 * A red badge (a dot, or a count as text) on the top right corner of a target view that sits in a
 * FrameLayout. With hideOnNull it hides itself while it has no text.
 */
public class BadgeTextView extends TextView {
    private boolean hideOnNull;

    public BadgeTextView(Context context) {
        super(context);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.RED);
        setBackgroundDrawable(dot);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setHideOnNull(true);
    }

    public void setTargetView(View target) {
        ((FrameLayout) target.getParent()).addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Margins in dp from the corner of the target's frame. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(PreferenceUtils.dip2px(getContext(), left), PreferenceUtils.dip2px(getContext(), top),
                PreferenceUtils.dip2px(getContext(), right), PreferenceUtils.dip2px(getContext(), bottom));
        setLayoutParams(params);
    }

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setVisibility(hideOnNull && TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
