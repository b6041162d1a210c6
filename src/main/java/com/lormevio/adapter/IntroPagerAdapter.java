/*
 * Shows a fixed set of intro pictures in a ViewPager, one page per drawable. Each page is inflated
 * when the pager asks for it and removed on destroy.
 */
package com.lormevio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormevio.fundgz.R;

/**
 * The intro pages: one full-screen picture each.
 */
public class IntroPagerAdapter extends PagerAdapter {
    /**
     * Page order and count come from this array. Adding a drawable here adds a page, since
     * getCount reads its length.
     */
    private static final int[] PAGES = {R.drawable.gjj_intro_page_1, R.drawable.gjj_intro_page_2, R.drawable.gjj_intro_page_3};
    private final LayoutInflater inflater;

    public IntroPagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The layout's root must be an ImageView, because it is cast to one before the picture is
        // set.
        ImageView page = (ImageView) inflater.inflate(R.layout.item_intro_page, container, false);
        page.setImageResource(PAGES[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
