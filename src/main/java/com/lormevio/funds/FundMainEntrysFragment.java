/*
 * Shows the home screen's entry shortcuts in one of two layouts: a paged grid with up to eight
 * entries per page and indicator dots, or, in BlueSS mode, two large items above a row of small
 * ones. onCreateView reads the mode from the arguments, and the mode decides which layout is
 * inflated and which views initViews looks up. initViews then passes the cached entry list to
 * setEntries, which can also be called later through EntryListCallback. An Otto subscription
 * re-checks whether credit-card entries are enabled and rebuilds the pager pages.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundgz.R;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.nets.CreditCardHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.youyu.yystat.StatAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own page-change listener, so the dots follow swipes through onPageSelected.
 */
public class FundMainEntrysFragment extends BaseFragment implements ViewPager.OnPageChangeListener, EntryListCallback {
    /**
     * Used only in BlueSS mode, together with entrysLayout; the pager fields stay null in that
     * mode.
     */
    private LinearLayout bigEntrysLayout;
    private LinearLayout entrysLayout;

    /**
     * Only BlueSS changes the structure of the screen. The other constants choose the pager height
     * and the item layout, and Blue and SerEntry keep the heights from the layout file.
     */
    public enum EntryMode implements Serializable {
        Default, MultColor, GrayViewPager, Blue, SerEntry, BlueSS
    }

    /**
     * Default applies when the arguments are missing or hold no mode.
     */
    private EntryMode mode = EntryMode.Default;

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private EntryPagerAdapter adapter;
    private FrameLayout dotsWrapLayout;

    /**
     * The key must match the one read in onCreateView, or the fragment falls back to Default.
     */
    public static Bundle createArguments(EntryMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PARAM_MAIN_ENTRYS_MODE", mode);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            Serializable mode = getArguments().getSerializable("PARAM_MAIN_ENTRYS_MODE");
            if (mode != null)
                this.mode = (EntryMode) mode;
        }

        View contentView;
        if (mode != EntryMode.BlueSS)
            contentView = inflater.inflate(R.layout.fragment_fund_main_entrys_2, container, false);
        else
            contentView = inflater.inflate(R.layout.fragment_fund_main_entrys_3, container, false);

        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        if (mode != EntryMode.BlueSS) {
            viewPager = (ViewPager) contentView.findViewById(R.id.gjj_entry_pager);
            viewPager.addOnPageChangeListener(this);
            // Keeps up to six pages on each side of the current one alive, so swiping between
            // pages does not rebuild their grids.
            viewPager.setOffscreenPageLimit(6);
            adapter = new EntryPagerAdapter(getActivity().getLayoutInflater());

            dotsWrapLayout = (FrameLayout) contentView.findViewById(R.id.gjj_entry_pager_dots_wrap_layout);
            dotsLayout = (LinearLayout) contentView.findViewById(R.id.gjj_entry_pager_dots_layout);
            viewPager.setAdapter(adapter);
            // The height is given in dp and converted to pixels. A mode that is not listed here
            // keeps the height set by the layout.
            if (mode == EntryMode.MultColor) {
                viewPager.getLayoutParams().height = PreferenceUtils.dip2px(getContext(), 175);
                contentView.findViewById(R.id.gjj_entry_layout)
                        .setPadding(0, getResources().getDimensionPixelSize(R.dimen.gjj_default_margin), 0, getResources().getDimensionPixelSize(R.dimen.gjj_default_margin));
            } else if (mode == EntryMode.GrayViewPager) {
                viewPager.getLayoutParams().height = PreferenceUtils.dip2px(getContext(), 210);
                contentView.findViewById(R.id.gjj_entry_layout)
                        .setPadding(0, getResources().getDimensionPixelSize(R.dimen.gjj_default_margin), 0, 0);
            } else if (mode == EntryMode.Default) {
                viewPager.getLayoutParams().height = PreferenceUtils.dip2px(getContext(), 160);
            }
        } else {
            bigEntrysLayout = (LinearLayout) contentView.findViewById(R.id.home_big_entrys_layout);
            entrysLayout = (LinearLayout) contentView.findViewById(R.id.home_entrys_layout);
        }
        // The entries are read back from the JSON saved under a cache key that includes
        // LormevioFund's suffix. If parsing yields null, pager mode returns early, while BlueSS
        // mode just clears both layouts.
        setEntries(JsonUtils.parseList(PreferenceUtils.getString("ENTRY_LIST_" + LormevioFund.getCacheKeySuffix()), GjjHomeEntryItemData.class));
    }

    @Override
    public void setEntries(List<GjjHomeEntryItemData> entries) {

        if (mode != EntryMode.BlueSS) {
            // In BlueSS mode adapter is never created. A null list leaves the current pages
            // untouched.
            if (adapter == null || entries == null)
                return;

            // split the entries into pages of at most 8 items
            List<List<GjjHomeEntryItemData>> pages = new ArrayList<>();
            // Example: 19 entries give ceil(19/8) = 3 pages, covering items 0–7, 8–15 and 16–18.
            // An empty list gives zero pages, so the dots are hidden and the pager shows nothing.
            int pageCount = (int) Math.ceil((float) entries.size() / 8f);
            for (int index = 0; index < pageCount; index++) {
                if (index + 1 == pageCount) {
                    // The last page takes whatever remains, so it may hold fewer than eight
                    // entries. Each sublist is copied into a new list so the page does not depend
                    // on the caller's list.
                    pages.add(new ArrayList<>(entries.subList(index * 8, entries.size())));
                } else {
                    pages.add(new ArrayList<>(entries.subList(index * 8, (index + 1) * 8)));
                }
            }

            int dotsCount = pages.size();
            // With a single page no indicator is needed, so the whole dots wrapper is hidden.
            if (dotsCount < 2) {
                dotsWrapLayout.setVisibility(View.GONE);
            } else {
                dotsWrapLayout.setVisibility(View.VISIBLE);
                // The dot views are reused across calls. Extra dots are removed from the front
                // until the count matches.
                if (dotsLayout.getChildCount() > dotsCount) {
                    do {
                        dotsLayout.removeViewAt(0);
                    } while (dotsLayout.getChildCount() > dotsCount);
                } else if (dotsLayout.getChildCount() < dotsCount) {
                    float density = getResources().getDisplayMetrics().density;
                    // Each dot is 6 dp square with a 12 dp left margin; at density 2 that is 12 px
                    // and 24 px. New dots have no background until updateDots runs.
                    int dotsSize = (int) (6 * density);
                    int dotsMargin = (int) (12 * density);
                    do {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotsSize, dotsSize);
                        lp.leftMargin = dotsMargin;
                        dotsLayout.addView(new View(getContext()), lp);
                    } while (dotsLayout.getChildCount() < dotsCount);
                }
            }
            adapter.setPages(pages);

            // Both the dots and the pager are reset to the first page, because the old position
            // may not exist in the new page set.
            updateDots(0);
            viewPager.setCurrentItem(0);
        } else {
            bigEntrysLayout.removeAllViews();
            // The two large slots are filled only when there are at least two entries. A single
            // entry is not shown anywhere.
            if (entries != null && entries.size() >= 2) {
                for (int i = 0; i < 2; i++) {
                    View item = createEntryView(entries.get(i), i, true);
                    bigEntrysLayout.addView(item);
                }
            }

            entrysLayout.removeAllViews();
            if (entries != null && entries.size() >= 3) {
                // Small entries start at index 2, directly after the two large ones.
                for (int i = 2; i < entries.size(); i++) {
                    View item = createEntryView(entries.get(i), i, false);
                    entrysLayout.addView(item);
                    // Each small item is set to a quarter of the screen's pixel width. This
                    // happens after addView, so the item's layout params have been assigned by
                    // that point.
                    item.getLayoutParams().width = getScreenWidth(getActivity()) / 4;
                }
            }
        }
    }

    /**
     * index is accepted but not read. isBig picks both the item layout and the parent used for its
     * layout params.
     */
    private View createEntryView(final GjjHomeEntryItemData entry, final int index, boolean isBig) {
        View contentView;
        if (isBig) {
            contentView = getActivity().getLayoutInflater().inflate(R.layout.list_home_big_entry_item, bigEntrysLayout, false);
        } else {
            contentView = getActivity().getLayoutInflater().inflate(R.layout.list_home_small_entry_item, entrysLayout, false);
        }
        SimpleDraweeView icon = (SimpleDraweeView) contentView.findViewById(R.id.home_entry_item_icon);
        TextView desc = (TextView) contentView.findViewById(R.id.home_entry_item_desc);
        icon.setImageURI(EntryNavigator.resolveImageUri(getContext(), entry.getImg()));
        desc.setText(entry.getTitle());
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntryNavigator.navigate(getContext(), getFragmentManager(), entry);

                // Analytics events are sent only when the fragment is hosted by FundHomeActivity.
                // The event name is "Home_entrance_" followed by the sanitised title.
                if (getContext() instanceof FundHomeActivity) {
                    MobclickAgent.onEvent(context, "Home_entrance_" + StringUtils.sanitize(entry.getTitle()));
                    StatAgent.onEvent(context, "Home_entrance_" + StringUtils.sanitize(entry.getTitle()), null);
                }
            }
        });
        return contentView;
    }

    /**
     * Highlights the dot at position and greys out the rest. GrayViewPager uses its own pair of
     * grey drawables.
     */
    private void updateDots(int position) {
        int count = dotsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View dot = dotsLayout.getChildAt(i);
            if (mode != EntryMode.GrayViewPager)
                dot.setBackgroundResource((i == position) ? R.drawable.gjj_circle_dot_red : R.drawable.gjj_circle_dot_grey);
            else
                dot.setBackgroundResource((i == position) ? R.drawable.gjj_circle_dot_gray_3 : R.drawable.gjj_circle_dot_gray_4);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateDots(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one page for each group of up to eight entries. Credit-card entries can be swapped
     * out at display time through resolveEntry.
     */
    public class EntryPagerAdapter extends PagerAdapter {
        private List<List<GjjHomeEntryItemData>> pages = new ArrayList<>();
        private LayoutInflater inflater;
        private boolean creditCardEnabled = true;
        public EntryPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every live page,
         * so a change to the credit-card state reaches views that already exist.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void setPages(List<List<GjjHomeEntryItemData>> pages) {
            this.pages.clear();
            if (pages != null)
                this.pages.addAll(pages);
            // The enabled flag is recomputed with a null event every time the pages are replaced.
            updateCreditCardState(null);
            notifyDataSetChanged();
        }

        public void updateCreditCardState(HomeTabUpdateEvent event) {
            this.creditCardEnabled = CreditCardHelper.isEnabled(event);
        }

        public GjjHomeEntryItemData resolveEntry(GjjHomeEntryItemData entry) {
            // The swap happens only when credit cards are disabled and the title is non-empty and
            // contains the fixed marker text. Any other entry is returned unchanged.
            if (!creditCardEnabled && !TextUtils.isEmpty(entry.getTitle()) && entry.getTitle().contains("信用卡")) {
                return CreditCardHelper.getCreditCardEntry();
            }
            return entry;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the view and its key object are the
            // same instance.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View contentView = inflater.inflate(R.layout.fragment_fund_main_entrys, container, false);
            GridLayout entryList = (GridLayout) contentView.findViewById(R.id.gjj_entry_list);
            GridLayout.LayoutParams params;

            List<GjjHomeEntryItemData> page = pages.get(position);

            // zero-size spacer views give the grid four equally weighted columns
            for (int i = 0; i < 4; i++) {
                View placeholder = new View(getContext());
                entryList.addView(placeholder);
                params = (GridLayout.LayoutParams) placeholder.getLayoutParams();
                params.height = 0;
                params.width = 0;
                // Column i spans one cell with weight 1, so the four columns share the width
                // equally. The entry items added after them flow into those columns.
                params.columnSpec = GridLayout.spec(i, 1, 1f);
                placeholder.setLayoutParams(params);
            }
            for (int i = 0; i < page.size(); i++) {
                View item;
                // Default and MultColor each have their own item layout. Every other pager mode
                // uses the third layout.
                if (mode == EntryMode.Default)
                    item = inflater.inflate(R.layout.list_home_entry_item, entryList, false);
                else if (mode == EntryMode.MultColor)
                    item = inflater.inflate(R.layout.list_home_entry_item_2, entryList, false);
                else
                    item = inflater.inflate(R.layout.list_home_entry_item_3, entryList, false);
                // resolveEntry is applied when the page is built. The click handler keeps the
                // resolved entry, which may be the replacement credit-card entry.
                final GjjHomeEntryItemData entry = resolveEntry(page.get(i));
                SimpleDraweeView icon = (SimpleDraweeView) item.findViewById(R.id.home_entry_item_icon);
                TextView desc = (TextView) item.findViewById(R.id.home_entry_item_desc);
                icon.setImageURI(EntryNavigator.resolveImageUri(inflater.getContext(), entry.getImg()));
                desc.setText(entry.getTitle());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EntryNavigator.navigate(inflater.getContext(), getFragmentManager(), entry);
                        if (inflater.getContext() instanceof FundHomeActivity) {
                            MobclickAgent.onEvent(context, "Home_entrance_" + StringUtils.sanitize(entry.getTitle()));
                            StatAgent.onEvent(context, "Home_entrance_" + StringUtils.sanitize(entry.getTitle()), null);
                        }
                    }
                });
                entryList.addView(item);
            }
            container.addView(contentView);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's view is the object returned by instantiateItem, so removing it from the
            // container is enough.
            container.removeView((View) object);
        }
    }

    @com.squareup.otto.Subscribe
    public void onHomeTabUpdateEvent(final HomeTabUpdateEvent event) {
        // Events that arrive while the fragment is detached are ignored, which avoids touching the
        // adapter or resources without a host.
        if (!isAdded()) return;
        // In BlueSS mode there is no adapter, so the event has no effect there.
        if (adapter != null) {
            adapter.updateCreditCardState(event);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the pixel width of the activity's default display, ignoring any insets in the
     * window.
     */
    public static int getScreenWidth(Activity activity)
    {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }
}
