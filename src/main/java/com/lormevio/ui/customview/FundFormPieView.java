/*
 * Keeps a list of PieItems and a progress fraction. onDraw strokes one arc per item on a circle
 * centered in the view, starting at -90 degrees and sweeping 360 × percent × progress. While
 * animating, all arcs grow together. setData either runs a 600 ms animator that moves progress
 * from 0 to 1 and redraws each frame, or sets progress to 1 and redraws once. Subclasses read
 * items, progress, getRadius and getRingWidth to place their own drawing.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

/**
 * 环形饼图：按各项所占比例从 12 点方向顺时针画出，setData 可带展开动画
 */
public class FundFormPieView extends View {

    /**
     * Holds the fixed values of one slice; percent is used as given, so slices whose percents sum
     * below 1 leave a gap and above 1 overlap.
     */
    public static class PieItem {
        private final String valueText;
        private final String name;
        private final float percent;
        private final int color;

        /**
         * @param valueText 金额文字
         * @param name      名称
         * @param percent   所占比例 0~1
         * @param color     颜色
         */
        public PieItem(String valueText, String name, float percent, int color) {
            this.valueText = valueText;
            this.name = name;
            this.percent = percent;
            this.color = color;
        }

        public String getValueText() {
            return valueText;
        }

        public String getName() {
            return name;
        }

        public float getPercent() {
            return percent;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * Kept by reference as passed in; null makes onDraw draw nothing.
     */
    protected List<PieItem> items;
    /** 展开动画进度 0~1 */
    protected float progress = 1F;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;

    public FundFormPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<PieItem> items, boolean animate) {
        this.items = items;
        // Cancelling first stops an earlier animator from writing progress alongside the new one.
        if (animator != null) {
            animator.cancel();
        }
        // Null items skip the animation and are drawn at once as nothing.
        if (animate && items != null) {
            animator = ValueAnimator.ofFloat(0F, 1F);
            animator.setDuration(600);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value arrives as a boxed Float and is unboxed here.
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = 1F;
            invalidate();
        }
    }

    public List<PieItem> getData() {
        return items;
    }

    /**
     * 圆环的半径，留出周围的空间给子类画标注
     */
    protected float getRadius() {
        // For a 400 × 300 view the radius is 90 and the ring 31.5 wide; the stroke then spans
        // 74.25 to 105.75 from the center, leaving the outer space for labels.
        return Math.min(getWidth(), getHeight()) * 0.3F;
    }

    protected float getRingWidth() {
        return getRadius() * 0.35F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items == null) {
            return;
        }
        float radius = getRadius();
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        // The arc rectangle follows the stroke's center line, which is why the ring extends half
        // its width on each side of the radius.
        RectF rect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getRingWidth());
        float start = -90F;
        for (PieItem item : items) {
            // With items of 0.5 and 0.25 at progress 0.5, the sweeps are 90 and 45, drawn from -90
            // to 0 and from 0 to 45.
            float sweep = 360F * item.getPercent() * progress;
            paint.setColor(item.getColor());
            canvas.drawArc(rect, start, sweep, false, paint);
            start += sweep;
        }
    }
}
