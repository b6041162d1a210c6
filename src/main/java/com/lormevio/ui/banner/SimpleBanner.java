/*
 * Stacks a full-size ViewPager with a row of dots laid over its bottom centre. setData copies the
 * list, installs a new pager adapter that asks the binder for one view per page, and rebuilds the
 * dots. A page-change listener repaints them on each swipe. The setters return this so they can be
 * chained. The binder must be set before pages are created, and the colors before setData, because
 * selectDot reads them only when it runs.
 */
package com.lormevio.ui.banner;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lormevio.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A swipeable banner: one page per item, made and filled by the BannerViewBinder, with a row of
 * dots at the bottom that marks the page shown. A page click reports its position.
 */
public class SimpleBanner extends FrameLayout {
    private final ViewPager pager;
    private final LinearLayout dots;
    /**
     * Private copy of the data; the adapter reads from here, so later changes to the caller's list
     * are not seen.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Held as BannerViewBinder<Object> so it accepts elements of the List<?> from setData; the
     * caller has to pass elements of the binder's own type.
     */
    private BannerViewBinder<Object> binder;
    private OnBannerClickListener clickListener;
    /**
     * Both colors stay 0, which is fully transparent, until their setters are called.
     */
    private int indicatorColor;
    private int indicatorSelectedColor;

    public SimpleBanner(Context context) {
        this(context, null);
    }

    public SimpleBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = PreferenceUtils.dip2px(context, 8);
        addView(dots, dotsParams);
        // Keeps the highlighted dot in step with the page after every swipe.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * The cast is unchecked, since it only widens the binder's type for storage.
     */
    @SuppressWarnings("unchecked")
    public SimpleBanner setAdapter(BannerViewBinder<?> binder) {
        this.binder = (BannerViewBinder<Object>) binder;
        return this;
    }

    public SimpleBanner setIndicatorColor(int color) {
        indicatorColor = color;
        return this;
    }

    public SimpleBanner setIndicatorSelectedColor(int color) {
        indicatorSelectedColor = color;
        return this;
    }

    public SimpleBanner setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
        return this;
    }

    /** Shows data from its first page; one page gets no dots. */
    public void setData(List<?> data) {
        items.clear();
        items.addAll(data);
        // A new adapter on each call, rather than a change notice, makes the pager drop its old
        // pages and rebuild them from items.
        pager.setAdapter(new BannerPagerAdapter());
        dots.removeAllViews();
        // With zero or one item the row stays empty, so the selectDot call below loops over
        // nothing.
        if (items.size() > 1) {
            int size = PreferenceUtils.dip2px(getContext(), 6);
            for (int i = 0; i < items.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // Every dot after the first gets a left margin equal to its own size; three dots
                // of size s make a row 5s wide.
                params.leftMargin = i == 0 ? 0 : size;
                dots.addView(new View(getContext()), params);
            }
        }
        selectDot(0);
    }

    /**
     * Builds a fresh oval for every dot on each call and colors only the one at position with the
     * selected color, so a position outside the dot range leaves all dots unselected.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(i == position ? indicatorSelectedColor : indicatorColor);
            dots.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    /**
     * Each page's key object is its own view, which is why isViewFromObject compares by identity
     * and destroyItem casts the object back to a View.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new view is made for every page the pager asks for; nothing is reused, and
            // destroyItem only removes it from the container.
            View view = binder.createBannerView(getContext());
            binder.bindBannerView(getContext(), items.get(position), view);
            // The captured position is the index into items, which is what the listener receives.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBannerClick(position);
                    }
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
