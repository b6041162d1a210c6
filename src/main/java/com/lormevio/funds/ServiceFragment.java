/*
 * Shows the service tab: a looping image banner, a three-column grid of quick entries, a row of
 * nearby-service images, a forum post list and a policy news list. loadData fills each section
 * from its cached JSON and asks the server only when that cache parses to an empty list and the
 * network is available, while pull-to-refresh requests all four sections at once. Each successful
 * request stores its result in CacheManager under the section's key and re-renders that section.
 * Requests are bound to DESTROY_VIEW, so their callbacks stop once the views are unbound. Otto
 * events refresh the entry adapters on tab updates and re-request the policy and forum data on a
 * city change.
 */
package com.lormevio.funds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lormevio.adapter.HomeEntryAdapter;
import com.lormevio.apiservice.ServeApiService;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.common.CacheManager;
import com.lormevio.common.EventTracker;
import com.lormevio.common.base.LazyPagerFragment;
import com.lormevio.data.ForumListData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.ServeAroundModel;
import com.lormevio.data.ServeBannerModel;
import com.lormevio.data.ServeEntryModel;
import com.lormevio.data.ServePolicyModel;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.fundgz.R;
import com.lormevio.utils.ImageUtils;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.NetworkUtils;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.nets.CreditCardHelper;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.FragmentLifecycleEvent;
import com.lormevio.ui.DrawableSpan;
import com.lormevio.ui.RefreshLayout;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.youyu.yystat.StatAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceFragment extends LazyPagerFragment {
    /**
     * Views handed to BannerFragment, rebuilt on each showBanner call; it always holds two more
     * views than the data list because of the wrap-around copies.
     */
    private List<SimpleDraweeView> bannerViews = new ArrayList<>();
    /**
     * Holds at most one adapter, because showEntryList clears it before adding;
     * onHomeTabUpdateEvent walks it to forward tab updates.
     */
    private List<HomeEntryAdapter> entryAdapters = new ArrayList<>();
    /**
     * Found in initViews from the child fragment manager; showBanner and bannerClickListener
     * dereference it, so initViews must run before any banner data arrives.
     */
    private BannerFragment bannerFragment;
    @BindView(R.id.refresh_layout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.ll_policy_news)
    LinearLayout mPolicyNewsContainer;
    @BindView(R.id.ll_forum)
    LinearLayout mforumContainer;
    @BindView(R.id.ll_entry_layout)
    LinearLayout mEntryContainer;
    @BindView(R.id.gjj_service_entry)
    RecyclerView entryList;
    @BindView(R.id.ll_ambitus_service)
    LinearLayout llAroundContainer;
    @BindView(R.id.tv_aroundService)
    TextView mServiceTitle;
    /**
     * Set in initViews and released in onDestroyView; after that, every bound view field is null.
     */
    private Unbinder unbinder;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service;
    }

    @Override
    protected void loadData() {
        loadCachedBanner();
        loadCachedEntry();
        loadCachedAround();
        loadCachedPolicy();
    }

    /**
     * Unbinding nulls the view fields, which is why the request callbacks are tied to DESTROY_VIEW
     * and the banner callback null-checks mRefreshLayout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != unbinder) {
            unbinder.unbind();
        }
    }

    @Override
    public void initViews(View view) {
        // Binding must come first because the following lines use mRefreshLayout and the click
        // setup needs the bound views.
        unbinder = ButterKnife.bind(this, view);
        bannerFragment = (BannerFragment) getChildFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only requestBanner turns the spinner on and off, so the refresh gesture ends
                // when the banner call returns, whatever the other three calls do; without network
                // the spinner is stopped at once.
                if (NetworkUtils.isNetworkAvailable()) {
                    requestBanner();
                    requestEntry();
                    requestPolicy();
                    requestAround();
                } else {
                    mRefreshLayout.finishRefresh(null);
                }
            }
        });
        // Routes taps on the three "more" links to onClick below.
        setClickListeners(view, R.id.tv_service_more, R.id.tv_policy_more, R.id.tv_forum_more);
    }

    @SuppressLint("NewApi")
    private void showBanner(List<GjjHomeEntryItemData> datas) {
        if (!ListUtils.isEmpty(datas)) {
            bannerViews.clear();
            int size = datas.size();
            // Wrap the items with the last one in front and the first one behind so the banner can loop
            bannerViews.add(ImageUtils.createDraweeView(LormevioFund.getInstance(), datas.get(size - 1).getImg()));
            for (int i = 0; i != size; ++i) {
                bannerViews.add(ImageUtils.createDraweeView(LormevioFund.getInstance(), datas.get(i).getImg()));
            }
            bannerViews.add(ImageUtils.createDraweeView(LormevioFund.getInstance(), datas.get(0).getImg()));
            // A single item still yields three views [A, A, A], but cycling, auto-wheeling and the
            // indicator are all turned off, so the copies never scroll into view.
            if (datas.size() == 1) {
                bannerFragment.setCycle(false);
                bannerFragment.setWheel(false);
            } else {
                bannerFragment.setCycle(true);
                bannerFragment.setWheel(true);
            }
            // The original data list goes along with the wrapped views so the click listener
            // receives the real item, not a view.
            bannerFragment.setData(bannerViews,datas, bannerClickListener);
            if (datas.size() == 1) {
                bannerFragment.setIndicatorShown(false);
            } else {
                bannerFragment.setIndicatorShown(true);
            }

            bannerFragment.setTime(2000);
        }
    }

    /**
     * A cached banner list is shown without any request; a request is made only when the cache is
     * empty or does not parse and the network is up.
     */
    private void loadCachedBanner() {
        String bannerJson = CacheManager.getInstance().get("SERVICE_BANNER");
        List<GjjHomeEntryItemData> bannerList = JsonUtils.parseList(bannerJson, GjjHomeEntryItemData.class);
        if (ListUtils.isNotEmpty(bannerList)) {
            showBanner(bannerList);
        } else if (NetworkUtils.isNetworkAvailable()) {
            requestBanner();
        }
    }

    private void requestBanner() {
        // The spinner is switched on here, so a cold-cache load from loadData also shows it; both
        // callbacks below switch it off.
        mRefreshLayout.setRefreshing(true);
        RetrofitClient.getInstance()
                .create(ServeApiService.class)
                .getServiceBanner(CreditCardHelper.isCreditCardMode() ? "1": "0")
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiCallback<ServeBannerModel>() {
                    @Override
                    public void onSuccess(ServeBannerModel serveBannerModel, String msg) {
                        // The null check keeps the callback from touching a view that has already
                        // been unbound.
                        if (mRefreshLayout != null && mRefreshLayout.isRefreshingState()) {
                            mRefreshLayout.finishRefresh(null);
                        }
                        // A null banner list leaves both the cache and the displayed banner
                        // unchanged; otherwise the list is cached with a lifetime argument of 60
                        // and then shown.
                        if (null != serveBannerModel.banner) {
                            CacheManager.getInstance().put("SERVICE_BANNER",
                                    JsonUtils.toJson(serveBannerModel.banner), 60);
                            showBanner(serveBannerModel.banner);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The base class handles the error first; the spinner is then stopped and
                        // the message shown so a failed refresh does not keep spinning.
                        super.onError(code, msg);
                        if (mRefreshLayout != null && mRefreshLayout.isRefreshingState()) {
                            mRefreshLayout.finishRefresh(null);
                        }
                        showErrorToast(msg);
                    }
                });
    }

    /**
     * Same cache-then-network pattern as the banner, under its own key.
     */
    private void loadCachedEntry() {
        String entryJson = CacheManager.getInstance().get("SERVICE_ENTRY");
        List<GjjHomeEntryItemData> entryList = JsonUtils.parseList(entryJson, GjjHomeEntryItemData.class);
        if (ListUtils.isNotEmpty(entryList)) {
            showEntryList(entryList);
        } else if (NetworkUtils.isNetworkAvailable()) {
            requestEntry();
        }
    }

    private void requestEntry() {
        RetrofitClient.getInstance()
                .create(ServeApiService.class)
                .getServiceEntry(CreditCardHelper.isCreditCardMode() ? "1" : "0")
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiCallback<ServeEntryModel>() {
                    @Override
                    public void onSuccess(ServeEntryModel serveEntryModel, String msg) {
                        // A null entry list is ignored, so a bad response keeps the cached grid on
                        // screen.
                        if (null != serveEntryModel.quickentry) {
                            CacheManager.getInstance().put("SERVICE_ENTRY",
                                    JsonUtils.toJson(serveEntryModel.quickentry), 60);
                            showEntryList(serveEntryModel.quickentry);
                        }
                    }
                });
    }

    /**
     * Null or empty input leaves the current grid untouched; otherwise the container, adapter
     * list, layout manager and adapter are all rebuilt.
     */
    private void showEntryList(List<GjjHomeEntryItemData> homeEntrys) {
        if (!ListUtils.isEmpty(homeEntrys)) {
            // Clearing the container before adding entryList means repeated calls leave only that
            // one RecyclerView in it.
            mEntryContainer.removeAllViewsInLayout();
            entryAdapters.clear();
            mEntryContainer.addView(entryList);
            entryList.setPadding(0,
                    getResources().getDimensionPixelSize(R.dimen.gjj_divider_margin), 0,
                    getResources().getDimensionPixelSize(R.dimen.gjj_common_divier_height));
            // A new three-column manager on each call; for example, seven entries lay out as rows
            // of 3, 3 and 1.
            entryList.setLayoutManager(new GridLayoutManager(getContext(), 3));
            HomeEntryAdapter homeEntryAdapter =
                    new HomeEntryAdapter(getContext(), getFragmentManager(), null,
                            FundMainEntrysFragment.EntryMode.SerEntry);
            homeEntryAdapter.setOnEntryClickListener(new HomeEntryAdapter.OnEntryClickListener() {
                @Override
                public void onEntryClick(GjjHomeEntryItemData item) {
                    // Navigation runs before the tracking event, and the event string embeds the
                    // item's uniqueId.
                    EntryNavigator.navigate(mContext, getFragmentManager(), item);
                    EventTracker.track(mContext, StringUtils.getString(R.string.event_service_entry, item.uniqueId));
                }
            });
            // Registering the adapter lets onHomeTabUpdateEvent reach it; since the list was
            // cleared above, only the newest adapter is kept.
            entryAdapters.add(homeEntryAdapter);
            entryList.setAdapter(homeEntryAdapter);
            // Turning off nested scrolling lets the grid scroll with the outer layout instead of
            // on its own.
            entryList.setNestedScrollingEnabled(false);
            homeEntryAdapter.setData(homeEntrys);
        }
    }

    /**
     * Same cache-then-network pattern; cached items pass through buildAroundViews, which prefixes
     * their targets.
     */
    private void loadCachedAround() {
        String aroundJson = CacheManager.getInstance().get("SERVICE_AROUND");
        List<GjjHomeEntryItemData> aroundList = JsonUtils.parseList(aroundJson, GjjHomeEntryItemData.class);
        if (ListUtils.isNotEmpty(aroundList)) {
            showAroundViews(buildAroundViews(aroundList));
        } else if (NetworkUtils.isNetworkAvailable()) {
            requestAround();
        }
    }

    private void requestAround() {
        RetrofitClient.getInstance()
                .create(ServeApiService.class)
                .getServiceAround(CreditCardHelper.isCreditCardMode() ? "1" : "0")
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiCallback<ServeAroundModel>() {
                    @Override
                    public void onSuccess(ServeAroundModel serveAroundModel, String msg) {
                        // Only the model is null-checked; a null or empty aroundservice list makes
                        // buildAroundViews return null, and showAroundViews then does nothing.
                        if (null != serveAroundModel) {
                            // The list is serialised before buildAroundViews rewrites each item's
                            // target, so the cache keeps unprefixed targets and a later cache load
                            // prefixes them exactly once.
                            CacheManager.getInstance().put("SERVICE_AROUND",JsonUtils.toJson(serveAroundModel.aroundservice), 60);
                            showAroundViews(buildAroundViews(serveAroundModel.aroundservice));
                        }
                    }
                });
    }

    /**
     * Also sets the section title for the current mode, even when the list is empty. Returns null
     * for null or empty input, and skips null items. Outside credit card mode it mutates each
     * item's target by prepending a fixed host, so running it twice on the same items would prefix
     * twice.
     */
    private List<SimpleDraweeView> buildAroundViews(List<GjjHomeEntryItemData> models) {
        mServiceTitle.setText(CreditCardHelper.isCreditCardMode() ? getString(R.string.circum_service) : getString(R.string.hot_consult));
        List<SimpleDraweeView> views = null;
        if (!ListUtils.isEmpty(models)) {
            views = new ArrayList<>();
            for (final GjjHomeEntryItemData item : models) {
                if (null != item) {
                    item.target = CreditCardHelper.isCreditCardMode() ? item.getTarget() : "http://gjjcms.example" + item.getTarget();
                    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mContext);
                    simpleDraweeView.setBackgroundResource(R.drawable.normal_selector);
                    GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
                    hierarchy.setPlaceholderImage(R.drawable.default_around_service1, ScalingUtils.ScaleType.CENTER);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            PreferenceUtils.dip2px(mContext, 105.0f), ViewGroup.LayoutParams.MATCH_PARENT);
                    // These margins are raw pixels, not dp.
                    lp.setMargins(0, 10, 0, 10);
                    lp.weight = 1.0f;
                    simpleDraweeView.setLayoutParams(lp);
                    simpleDraweeView.setImageURI(Uri.parse(item.getImg()));
                    simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the already rewritten target with the item title as page
                            // title, then logs an event with the item's uniqueId.
                            WebActivity.start(getContext(), item.title, item.target);
                            EventTracker.track(getContext(), StringUtils.getString(R.string.event_service_peripheralServices, item.uniqueId));
                        }
                    });
                    views.add(simpleDraweeView);
                }
            }
        }
        return views;
    }

    /**
     * A null or empty list leaves the current row in place; otherwise old children are removed and
     * the non-null views added in order.
     */
    private void showAroundViews(List<SimpleDraweeView> views) {
        if (!ListUtils.isEmpty(views)) {
            if (llAroundContainer.getChildCount() > 0) {
                llAroundContainer.removeAllViews();
            }
            for (SimpleDraweeView item: views) {
                if (null != item) {
                    llAroundContainer.addView(item);
                }
            }
        }
    }

    /**
     * The cache holds the whole policy model as JSON, so the "community" and "gonggao" arrays
     * match that model's fields. Both lists must be non-empty to skip the request; if either is
     * empty the request runs and neither list is shown from cache.
     */
    private void loadCachedPolicy() {
        JSONObject jsonObject = CacheManager.getInstance().getJson("SERVICE_POLICY");
        JSONArray communityJson = JsonUtils.getJSONArray(jsonObject, "community");
        JSONArray newsJson = JsonUtils.getJSONArray(jsonObject, "gonggao");
        List<PolicyNewsData> newsList = JsonUtils.parseList(newsJson, PolicyNewsData.class);
        List<ForumListData> forumList = JsonUtils.parseList(communityJson, ForumListData.class);
        if (ListUtils.isNotEmpty(newsList) && ListUtils.isNotEmpty(forumList)) {
            showForumList(forumList);
            showPolicyNews(newsList);
        } else if (NetworkUtils.isNetworkAvailable()) {
            requestPolicy();
        }
    }

    private void requestPolicy() {
        RetrofitClient.getInstance()
                .create(ServeApiService.class)
                .getPolicyForum(PreferenceUtils.getCityCode(), PreferenceUtils.getCityName())
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiCallback<ServePolicyModel>() {
                    @Override
                    public void onSuccess(ServePolicyModel policyModel, String msg) {
                        if (null != policyModel) {
                            // The whole model is cached before either list is drawn; each show
                            // method ignores its own empty list.
                            CacheManager.getInstance().put("SERVICE_POLICY",
                                    JsonUtils.toJson(policyModel), 60);
                            showForumList(policyModel.community);
                            showPolicyNews(policyModel.gonggao);
                        }
                    }
                });
    }

    /**
     * Null or empty input keeps the current list; otherwise one row is inflated per post, and a
     * null post still adds an unfilled row.
     */
    private void showForumList(List<ForumListData> datas) {
        if (!ListUtils.isEmpty(datas)) {
            mforumContainer.removeAllViewsInLayout();
            for (int i = 0; i < datas.size(); i++) {
                final ForumListData forum = datas.get(i);
                // Inflated with no parent, so the root layout params from the XML are not applied
                // to the row.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_forum_home_item,
                        null);
                RelativeLayout content_layout =
                        (RelativeLayout) view.findViewById(R.id.forum_item_content_layout);
                EmojiconTextView forum_item_content =
                        (EmojiconTextView) view.findViewById(R.id.forum_item_content);
                LinearLayout label_layout =
                        (LinearLayout) view.findViewById(R.id.forum_item_label_layout);
                TextView forum_item_time = (TextView) view.findViewById(R.id.forum_item_time);
                if (forum != null) {
                    if (forum.isStickFlag()) {
                        // Pinned posts get a three-character prefix: the drawable span replaces
                        // characters 0–1, and character 2, the space, is shrunk to the small size
                        // so it acts as a narrow gap before the content.
                        SpannableString spanable = new SpannableString("zd " + forum.getContent());
                        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.gjj_forum_for_top);
                        int drawSize = mContext.getResources().getDimensionPixelSize(R.dimen.gjj_forum_item_size);
                        // The icon is scaled to the fixed height while keeping its aspect ratio;
                        // for example, an intrinsic 40x20 drawable with drawSize 30 gets width 40
                        // × 1.5 = 60.
                        int width = (int) (drawable.getIntrinsicWidth() * (drawSize * 1.0 / drawable.getIntrinsicHeight()));
                        drawable.setBounds(0, 0, width, drawSize);
                        spanable.setSpan(new DrawableSpan(drawable), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanable.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.gjj_forum_item_small_size)), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        forum_item_content.setText(spanable);
                    } else {
                        forum_item_content.setText(forum.getContent());
                    }

                    // Tags are split on commas, so "a,b" gives two tag views, the second with a
                    // left margin from createTagView.
                    label_layout.removeAllViews();
                    if (!TextUtils.isEmpty(forum.getTags())) {
                        String[] tags = forum.getTags().split(",");
                        for (int m = 0; m < tags.length; m++) {
                            label_layout.addView(createTagView(tags[m], m));
                        }
                    }

                    content_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContext.startActivity(ForumDetailActivity.newIntent(mContext, forum.getArticleId()));
                            EventTracker.track(getContext(), StringUtils.getString(R.string.event_service_community_first));
                        }
                    });

                    // With comments, the time line uses a formatted string holding the count and
                    // last comment time; with zero, only the time is shown.
                    if (forum.commentCount > 0) {
                        forum_item_time.setText(mContext.getString(R.string.comment_count, forum.commentCount, forum.getLastcmttime()));
                    } else {
                        forum_item_time.setText(forum.getLastcmttime());

                    }
                }
                mforumContainer.addView(view);
            }
        }
    }

    /**
     * Null or empty input keeps the current list; otherwise each news row is rebuilt from its
     * layout.
     */
    private void showPolicyNews(List<PolicyNewsData> datas) {
        if (!ListUtils.isEmpty(datas)) {
            mPolicyNewsContainer.removeAllViewsInLayout();
            for (int i = 0; i < datas.size(); i++) {
                final PolicyNewsData news = datas.get(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_service_policynews,null);
                RelativeLayout content_layout = (RelativeLayout) view.findViewById(R.id.notice_list_content);
                SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.notice_thumbnails_img);
                TextView title = (TextView) view.findViewById(R.id.notice_subtitle);
                TextView date = (TextView) view.findViewById(R.id.notice_date);
                // Image paths are relative and get the fixed host prepended; without an image the
                // thumbnail is hidden.
                if (!TextUtils.isEmpty(news.getImg())) {
                    img.setImageURI(Uri.parse("http://gjjcms.example" + news.getImg()));
                    img.setVisibility(View.VISIBLE);
                } else {
                    img.setVisibility(View.GONE);
                }
                title.setText(news.getNtitle());
                date.setText(news.getNdate());
                content_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows with an empty article URL ignore taps; type "0" opens with one
                        // fixed title and logs an event, and every other type opens with a
                        // different title and no event.
                        if (!StringUtils.isEmpty(news.getArcurl())) {
                            if (news.type.equals("0")) {
                                openWebPage("http://gjjcms.example" + news.getArcurl(), "资讯",true);
                                EventTracker.track(getContext(), StringUtils.getString(R.string.event_service_policy_first));
                            } else {
                                openWebPage("http://gjjcms.example" + news.getArcurl(), "政策",true);
                            }
                        }
                    }
                });
                mPolicyNewsContainer.addView(view);
            }
        }
    }

    /**
     * The service "more" link opens AroundServiceActivity in credit card mode and
     * PolicyNewsActivity otherwise, matching the title chosen in buildAroundViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_service_more:
                openActivity(CreditCardHelper.isCreditCardMode() ? AroundServiceActivity.class : PolicyNewsActivity.class);
                break;
            case R.id.tv_policy_more:
                openActivity(PolicyNewsActivity.class);
                EventTracker.track(getContext(), StringUtils.getString(R.string.event_service_policy_more));
                break;
            case R.id.tv_forum_more:
                openActivity(ForumActivity.class);
                EventTracker.track(getContext(), StringUtils.getString(R.string.event_service_community_more));
                break;
            default:
                break;
        }
    }

    /**
     * Passes URL, title and share flag to WebActivity as extras under fixed keys; an empty URL
     * starts nothing.
     */
    private void openWebPage(String url, String title, boolean isShared) {
        if (!StringUtils.isEmpty(url)) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("WEBPAGE_URL", url);
            intent.putExtra("WEBPAGE_TITLE", title);
            intent.putExtra("WEBPAGE_IS_SHARE", isShared);
            startActivity(intent);
        }
    }

    /**
     * The first tag gets no left margin and every later tag gets the default margin, so tags sit
     * side by side with even gaps. Height is fixed at 16.5dp, and the text size is given in pixels
     * from the same dimension used for the pinned-post spacer.
     */
    private TextView createTagView(String content, int index) {
        TextView tagView = new TextView(mContext);
        LinearLayout.LayoutParams lpTag = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, PreferenceUtils.dip2px(mContext, 16.5f));
        if (0 == index) {
            lpTag.setMargins(0, 0, 0, 0);
        } else {
            lpTag.setMargins(mContext.getResources().
                    getDimensionPixelSize(R.dimen.gjj_default_margin), 0, 0, 0);
        }
        tagView.setLayoutParams(lpTag);
        tagView.setBackgroundResource(R.drawable.gjj_rectangle_blue_bg);
        tagView.setGravity(Gravity.CENTER);
        tagView.setPadding(PreferenceUtils.dip2px(mContext, 6f), 0, PreferenceUtils.dip2px(mContext, 6f), 0);
        tagView.setText(content);
        tagView.setTextColor(ContextCompat.getColor(mContext, R.color.gjj_text_blue_3));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().
                getDimensionPixelSize(R.dimen.gjj_forum_item_small_size));
        return tagView;
    }

    /**
     * Built when the fragment is created, so it is never null when showBanner passes it on.
     */
    private BannerFragment.OnBannerClickListener bannerClickListener = new BannerFragment.OnBannerClickListener() {
        @Override
        public void onBannerClick(GjjHomeEntryItemData item, int index, View view) {
            // Clicks act only while cycling is on, so a single-item banner does nothing when
            // tapped.
            if (bannerFragment.isCycle()) {
                // Because there are on more views both in front of and behind the dataList, so index should -1
                int position = index - 1;
                EntryNavigator.navigate(getContext(), getFragmentManager(), item);
                MobclickAgent.onEvent(getContext(), "Home_loopDisplayView");
                StatAgent.onEvent(getContext(), "Home_loopDisplayView", null);
            }
        }
    };

    @com.squareup.otto.Subscribe
    public void onHomeTabUpdateEvent(HomeTabUpdateEvent event) {
        if (null != entryAdapters && entryAdapters.size() > 0) {
            for (HomeEntryAdapter adapter : entryAdapters) {
                adapter.onTabUpdate(event);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onCityChangeEvent(CityChangeEvent event) {
        if (StringUtils.isNotEmpty(event.getCity().getCcityname())) {
            requestPolicy();
        }
    }
}
