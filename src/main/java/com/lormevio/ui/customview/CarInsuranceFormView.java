/*
 * Draws the ring through FundFormPieView and then adds labels. Once the grow animation has reached
 * 1, each item gets a short line outward along the middle of its slice, followed by two centered
 * text lines in the item's color: value text, then name. Angles start at -90 like the parent's, so
 * each label lines up with its slice.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 车险饼图：在圆环外每一块的中间方向引出标注，写上金额和险种名称
 */
public class CarInsuranceFormView extends FundFormPieView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CarInsuranceFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 标注在展开动画结束后才画
        if (items == null || progress < 1F) {
            return;
        }
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        // The stroke is centered on the radius, so radius plus half the ring width is its outer
        // edge; radius 100 gives ring 35, a line from 117.5 to 137.5, and text twice the text size
        // further out.
        float lineStart = getRadius() + getRingWidth() / 2F;
        float lineEnd = lineStart + getRadius() * 0.2F;
        float textRadius = lineEnd + textPaint.getTextSize() * 2;
        float start = -90F;
        for (PieItem item : items) {
            // Not scaled by progress, because labels are drawn only once progress is 1.
            float sweep = 360F * item.getPercent();
            double angle = Math.toRadians(start + sweep / 2);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            textPaint.setColor(item.getColor());
            textPaint.setStrokeWidth(2);
            canvas.drawLine(cx + lineStart * cos, cy + lineStart * sin, cx + lineEnd * cos, cy + lineEnd * sin, textPaint);
            float tx = cx + textRadius * cos;
            float ty = cy + textRadius * sin;
            canvas.drawText(item.getValueText(), tx, ty, textPaint);
            // The name sits 1.2 text sizes under the value's baseline.
            canvas.drawText(item.getName(), tx, ty + textPaint.getTextSize() * 1.2F, textPaint);
            start += sweep;
        }
    }
}
