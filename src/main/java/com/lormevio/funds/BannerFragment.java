/*
 * Drives a banner pager from caller-built views, with a row of dots that follows the selected page
 * and a main-thread timer for auto paging. setData rebuilds the pages and dots, jumps to the first
 * real page and restarts the timer. Dragging pauses the timer, coming to rest restarts it, and
 * onPause and onResume stop and start it. setCycle and setWheel take effect only at the next
 * setData or timer start, so call them before setData. setIndicatorShown needs the inflated view,
 * so call it after onCreateView.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundgz.R;
import com.lormevio.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager. setData takes the views wrapped with a copy of the last item in front and of the
 * first behind: with cycle on, the pager shows them all and jumps from a copy to its original, so
 * paging never ends; with cycle off it shows only the originals. With wheel on, it pages on by
 * itself every setTime milliseconds. Clicks report the item and the view's index in the wrapped
 * list.
 */
public class BannerFragment extends Fragment {

    public interface OnBannerClickListener {
        void onBannerClick(GjjHomeEntryItemData item, int index, View view);
    }

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Views in pager order, which the adapter reads directly; every change must be followed by
     * notifyDataSetChanged.
     */
    private final List<View> pages = new ArrayList<>();
    private boolean cycle;
    private boolean wheel;
    /**
     * Delay between auto pages in milliseconds, 3000 unless setTime changes it.
     */
    private int time = 3000;
    /**
     * Bound to the main looper, so the timer touches the pager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable wheelTask = new Runnable() {
        @Override
        public void run() {
            // Advances one page. With cycle on, reaching the trailing copy leads to the idle jump
            // back to index 1. With cycle off, ViewPager clamps the index, so the timer keeps
            // firing but stays on the last page.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            // Reschedules itself; startWheel and onPause remove it.
            handler.postDelayed(this, time);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which
            // setData needs because it replaces the whole list.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.banner_pager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.banner_indicator);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Drops the pending tick so the pager does not jump while the user drags.
                    handler.removeCallbacks(wheelTask);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Resting on a copy: move to its original without animation.
                    int current = viewPager.getCurrentItem();
                    // Example with three items A, B, C: the pages are [C*, A, B, C, A*]. Resting
                    // at 0 moves to size-2 = 3, the real C, and resting at 4 moves to 1, the real
                    // A.
                    if (cycle && current == 0) {
                        viewPager.setCurrentItem(pages.size() - 2, false);
                    } else if (cycle && current == pages.size() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                    // Restarts the timer after every settle, whether the move came from a drag or
                    // from a tick.
                    startWheel();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        startWheel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any pending tick so the pager does not advance while paused.
        handler.removeCallbacks(wheelTask);
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public boolean isCycle() {
        return cycle;
    }

    public void setWheel(boolean wheel) {
        this.wheel = wheel;
    }

    public void setTime(int time) {
        this.time = time;
        // The timer restarts at once with the new delay.
        startWheel();
    }

    public void setIndicatorShown(boolean shown) {
        // indicatorLayout exists only after onCreateView.
        indicatorLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setData(List<? extends View> views, final List<GjjHomeEntryItemData> datas,
                        final OnBannerClickListener listener) {
        pages.clear();
        // With cycle on, every wrapped view is used. With cycle off, the first and last are
        // skipped, so five wrapped views give pages from indices 1, 2 and 3.
        for (int i = cycle ? 0 : 1; i < (cycle ? views.size() : views.size() - 1); i++) {
            // The index into the wrapped views list, which the listener also receives.
            final int index = i;
            View view = views.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The copies in front and behind stand for the last and the first item.
                        int item = (index - 1 + datas.size()) % datas.size();
                        listener.onBannerClick(datas.get(item), index, v);
                    }
                }
            });
            pages.add(view);
        }
        indicatorLayout.removeAllViews();
        // One dot per data item, not per page. Each dot is 6dp square with 3dp margins on both
        // sides.
        for (int i = 0; i < datas.size(); i++) {
            View dot = new View(getContext());
            int size = PreferenceUtils.dip2px(getContext(), 6);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            indicatorLayout.addView(dot, lp);
        }
        // Called only after pages is rebuilt, so the pager sees the new count.
        adapter.notifyDataSetChanged();
        // The first real item is index 1 when the copy sits in front, and 0 without cycle, where
        // pages[0] is already the first original.
        int first = cycle ? 1 : 0;
        viewPager.setCurrentItem(first, false);
        updateIndicator(first);
        startWheel();
    }

    private void updateIndicator(int position) {
        int count = indicatorLayout.getChildCount();
        if (count == 0) {
            return;
        }
        // With cycle on and three dots, position 1 gives 0, position 0 gives (-1+3)%3 = 2 and
        // position 4 gives 0. Adding count keeps the value from going negative.
        int selected = ((cycle ? position - 1 : position) + count) % count;
        for (int i = 0; i < count; i++) {
            indicatorLayout.getChildAt(i).setBackgroundResource(
                    i == selected ? R.drawable.gjj_circle_dot_red : R.drawable.gjj_circle_dot_grey);
        }
    }

    private void startWheel() {
        handler.removeCallbacks(wheelTask);
        // Removing first keeps at most one tick pending. A tick is posted only when wheel is on,
        // there is more than one page and the fragment is resumed; a setData before resume
        // therefore waits for onResume.
        if (wheel && pages.size() > 1 && isResumed()) {
            handler.postDelayed(wheelTask, time);
        }
    }
}
