/*
 * Shows the cached home banners in a ViewPager with dot indicators, moving to the next page every
 * 3 s and opening a banner on tap. The style is read in onCreate because getContentHeight depends
 * on it. onCreateView builds the pager, sizes it and loads the list stored under BANNER_LIST_ plus
 * the home style. setBanners, the autoPlay runnable and release share one main-thread Handler. The
 * pull-state, scrim and top-sizing methods let the parent page drive this part as its header.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundgz.R;
import com.lormevio.ui.PullRefreshLayout;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The banner of the classic home page: the cached banners of the home style, one page each,
 * moving on every 3 s; a tap opens the banner. As the top part (styles 1 and 4) it also zooms
 * while pulled and darkens while scrolled under the toolbar.
 */
public class NormalBannerFragment extends BaseFragment implements BannerContent, BalanceHeaderHost,
        PullRefreshLayout.PullContentClient, ViewPager.OnPageChangeListener {
    public enum BannerStyle implements Serializable {
        Default, High, Layered, Layered2
    }

    /**
     * Every autoPlay post goes through this handler, so removeCallbacks on it stops the cycle.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The adapter reads this list directly; it is refilled in place, since the field is final.
     */
    private final List<GjjHomeEntryItemData> banners = new ArrayList<>();
    private BannerStyle style = BannerStyle.Default;
    private View rootView;
    private ViewPager pager;
    private LinearLayout dotsLayout;
    private View scrimView;
    /**
     * Only stored and returned; nothing in this class reads it to change the views.
     */
    private boolean darkStatus;
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while there is a pager and more than one banner, so otherwise
            // the cycle ends on its own. With three banners on page 2, (2 + 1) % 3 moves to page
            // 0.
            if (pager != null && banners.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.size());
                handler.postDelayed(this, 3000);
            }
        }
    };

    public static Bundle createArguments(BannerStyle style) {
        Bundle args = new Bundle();
        args.putSerializable("PARAM_MAIN_BANNER_STYLE", style);
        return args;
    }

    /** The style is known from creation: the home page asks for the height before the views exist. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or with no style stored, the style stays Default.
        if (getArguments() != null && getArguments().getSerializable("PARAM_MAIN_BANNER_STYLE") != null) {
            style = (BannerStyle) getArguments().getSerializable("PARAM_MAIN_BANNER_STYLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_normal_banner, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.home_banner_pager);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.home_banner_dots);
        scrimView = rootView.findViewById(R.id.home_banner_scrim);
        // Layered styles sit as a card between the other parts.
        if (style == BannerStyle.Layered || style == BannerStyle.Layered2) {
            int margin = getResources().getDimensionPixelSize(R.dimen.gjj_default_margin);
            // Both layered styles get side margins; only Layered2 also gets a top margin of the
            // same size.
            setTopMargins(margin, style == BannerStyle.Layered2 ? margin : 0, margin, 0);
        }
        // Sets the pager's height from the style before any banner is loaded.
        setTopHeight(getContentHeight());
        pager.setAdapter(new BannerAdapter());
        pager.addOnPageChangeListener(this);
        setBanners(JsonUtils.parseList(PreferenceUtils.getString("BANNER_LIST_" + LormevioFund.getHomeStyle(), null),
                GjjHomeEntryItemData.class));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops autoPlay so that no post runs against views that are gone.
        release();
    }

    /** Shows the banners from the first; the part is hidden while there are none. */
    @Override
    public void setBanners(List<GjjHomeEntryItemData> list) {
        // Cleared and refilled so that the adapter, which reads this list, sees the new banners.
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        // Before onCreateView the list is only stored; onCreateView later replaces it with the
        // cached list.
        if (pager == null) {
            return;
        }
        rootView.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        pager.getAdapter().notifyDataSetChanged();
        dotsLayout.removeAllViews();
        int dotSize = PreferenceUtils.dip2px(getContext(), 6);
        // Dots are added only for two or more banners, so a single banner shows none. Each dot is
        // 6 dp square with a 6 dp left margin.
        for (int i = 0; banners.size() > 1 && i < banners.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.leftMargin = dotSize;
            dotsLayout.addView(new View(getContext()), params);
        }
        // Jumps to page 0 without animation.
        pager.setCurrentItem(0, false);
        // Called directly because the pager may already be on page 0, which brings no selection
        // callback, and the dots would then keep their old colours.
        onPageSelected(0);
        // Drops any pending autoPlay before queuing a new one, so repeated calls do not speed up
        // the cycle.
        release();
        handler.postDelayed(autoPlay, 3000);
    }

    /** Stops moving on. */
    @Override
    public void release() {
        handler.removeCallbacks(autoPlay);
    }

    @Override
    public void onPageSelected(int position) {
        // Dot i is white when it matches the page and grey otherwise; with no dots, nothing
        // changes.
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            dotsLayout.getChildAt(i).setBackgroundResource(i == position ? R.drawable.gjj_circle_dot_white_2 : R.drawable.gjj_circle_dot_grey_2);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void setScrollListener(ScrollListener scrollListener) {
        // No moving on while the page is pulled.
        scrollListener.setStateCallback(new ScrollListener.Callback() {
            @Override
            public void onStateChanged(int newState, int oldState) {
                // Entering state 1 stops the cycle, and leaving state 1 for any other state
                // restarts it after 3 s; other transitions leave it as it is.
                if (newState == 1) {
                    release();
                } else if (oldState == 1) {
                    handler.postDelayed(autoPlay, 3000);
                }
            }
        });
    }

    @Override
    public boolean isDarkStatus() {
        return darkStatus;
    }

    @Override
    public void setDarkStatus(boolean dark) {
        // Only stores the flag for isDarkStatus.
        darkStatus = dark;
    }

    @Override
    public void setProgress(float progress) {
        // Before onCreateView there is no scrim and the call is ignored; 0 leaves the banner clear
        // and 1 fully covers it.
        if (scrimView != null) {
            scrimView.setAlpha(progress);
        }
    }

    /** High banners take half of the screen width in height, the others a third. */
    @Override
    public int getContentHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // On a 1080 px wide screen, High gives 540 px and every other style 360 px.
        return style == BannerStyle.High ? metrics.widthPixels / 2 : metrics.widthPixels / 3;
    }

    @Override
    public int getTopHeight() {
        // Reads the pager's layout params, so it needs the views to have been created.
        return pager.getLayoutParams().height;
    }

    @Override
    public int getTopWidth() {
        return pager.getLayoutParams().width;
    }

    @Override
    public void setTopHeight(int height) {
        pager.getLayoutParams().height = height;
        pager.requestLayout();
    }

    @Override
    public void setTopWidth(int width) {
        pager.getLayoutParams().width = width;
        pager.requestLayout();
    }

    /**
     * The pager's parent must give it FrameLayout params, because they are cast here to set the
     * margins.
     */
    @Override
    public void setTopMargins(int left, int top, int right, int bottom) {
        ((FrameLayout.LayoutParams) pager.getLayoutParams()).setMargins(left, top, right, bottom);
        pager.requestLayout();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a changed
            // list shows at once.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the image view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Kept final so the click listener opens the banner that this page was built for.
            final GjjHomeEntryItemData banner = banners.get(position);
            SimpleDraweeView image = new SimpleDraweeView(getContext());
            image.setImageURI(EntryNavigator.resolveImageUri(getContext(), banner.getImg()));
            image.setContentDescription(banner.getTitle());
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EntryNavigator.navigate(getContext(), getFragmentManager(), banner);
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added to the container.
            container.removeView((View) object);
        }
    }
}
