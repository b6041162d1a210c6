/*
 * A text view that paints a 2-pixel bar across its bottom edge over the text, in the login border
 * colour unless setParams gives another colour. setParams(false, null) hides the bar.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormevio.fundgz.R;

/**
 * 带底部边线的文字，用作登录方式tab：未选中的tab画出底边线，选中的tab不画
 */
public class BorderTextVeiw extends TextView {

    private boolean drawBorder = true;
    private final Paint borderPaint = new Paint();

    public BorderTextVeiw(Context context) {
        this(context, null);
    }

    public BorderTextVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.gjj_login_border));
    }

    /**
     * @param drawBorder 是否画底边线
     * @param color      边线颜色，null时保持原颜色
     */
    public void setParams(boolean drawBorder, Integer color) {
        this.drawBorder = drawBorder;
        if (color != null) {
            borderPaint.setColor(color);
        }
        // invalidate makes the change show at once, without waiting for another redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawBorder) {
            // The bar is 2 raw pixels high, not 2 dp, so it looks thinner on denser screens; it
            // spans the full width.
            canvas.drawRect(0, getHeight() - 2, getWidth(), getHeight(), borderPaint);
        }
    }
}
