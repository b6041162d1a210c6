/*
 * Builds a home page that shows fund account balances in a swipeable pager, a grid of service
 * entries, an image banner, recommended loans and credit cards, and scrolling notice titles. Each
 * content block first renders whatever JSON CacheManager holds, then (except the notices, which
 * skip the network while a cache exists) asks a Retrofit service and replaces and re-caches the
 * data on success. Every request is bound until the DESTROY_VIEW lifecycle event, so replies
 * arriving after the view is torn down are not delivered to these callbacks. A location fix is
 * matched against the supported city list and can raise a city-switch dialog. Otto bus events for
 * login, logout, account change, city change and messages update the same panels.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lormevio.adapter.BalanceAdapter;
import com.lormevio.adapter.CreditCardAdapter;
import com.lormevio.adapter.HomeEntryAdapter;
import com.lormevio.adapter.RecommendLoanAdapter;
import com.lormevio.apiservice.ApiService;
import com.lormevio.apiservice.HomeApiService;
import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.LogOutEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.MessageEvent;
import com.lormevio.busevents.NotificationEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.common.CacheManager;
import com.lormevio.common.EventTracker;
import com.lormevio.common.UpdateHelper;
import com.lormevio.common.base.LazyPagerFragment;
import com.lormevio.data.CityListModel;
import com.lormevio.data.CreditCardModel;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.HomeBannerModel;
import com.lormevio.data.HomeEntryModel;
import com.lormevio.data.HotNewsModel;
import com.lormevio.data.LoanAndCreditCardModel;
import com.lormevio.data.LoanModel;
import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.SupportCity;
import com.lormevio.data.UpdateModel;
import com.lormevio.fundgz.R;
import com.lormevio.location.LocationPermissionManager;
import com.lormevio.nets.CreditCardHelper;
import com.lormevio.nets.LocationManager;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.FragmentLifecycleEvent;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.banner.BannerViewBinder;
import com.lormevio.ui.banner.OnBannerClickListener;
import com.lormevio.ui.banner.SimpleBanner;
import com.lormevio.ui.customview.BadgeTextView;
import com.lormevio.ui.customview.NoticeView;
import com.lormevio.ui.recycler.RecyclerListeners;
import com.lormevio.ui.recycler.SpaceItemDecoration;
import com.lormevio.utils.DateUtils;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.LocalCache;
import com.lormevio.utils.LoginDialogs;
import com.lormevio.utils.PermissionHelper;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.StringUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Views come from ButterKnife in initViews, adapters from initViews and setUpListeners, and
 * refreshAll dereferences those adapters, so the content loaders only work after both setup
 * methods have run.
 */
public class NewMainFragment extends LazyPagerFragment implements PermissionHelper.PermissionCallbacks {

    @BindView(R.id.include_balance_panel)
    View mBalancePanel;
    @BindView(R.id.pager_balance)
    ViewPager mBalancePager;
    @BindView(R.id.refresh_home_layout)
    RefreshLayout mRefreshHomeLayout;
    @BindView(R.id.indicator_panel)
    LinearLayout mIndicatorPanel;
    @BindView(R.id.simple_banner)
    SimpleBanner mSimpleBanner;
    @BindView(R.id.rv_chanel)
    RecyclerView mEntryViewRv;
    @BindView(R.id.tv_loan_more)
    View mRecommendLoanMore;
    @BindView(R.id.rv_recommend_loan)
    RecyclerView mRecommendLoanRv;
    @BindView(R.id.tv_recommend_loan_title)
    TextView mRecommendLoanTv;
    @BindView(R.id.tv_credit_card_more)
    View mCreditCardMore;
    @BindView(R.id.rv_credit_card)
    RecyclerView mCreditCardRv;
    @BindView(R.id.tv_credit_card_title)
    TextView mCreditCardTv;
    @BindView(R.id.tv_credit_card_notification_title)
    TextView mCreditCardNotiTv;
    @BindView(R.id.card_notice_view)
    NoticeView mCardNoticeView;
    @BindView(R.id.iv_home_message)
    ImageView mHomeMessageIv;
    @BindView(R.id.tv_home_city)
    TextView mHomeCityTv;
    @BindView(R.id.tv_query_found)
    TextView mQueryFoundTv;
    @BindView(R.id.notice_view)
    NoticeView mNoticeView;

    /**
     * One shared drawable per color is set as the background of every indicator dot, not one
     * drawable per dot.
     */
    private ShapeDrawable selectedDot;
    private ShapeDrawable unselectedDot;
    private BalanceAdapter balanceAdapter;
    private HomeEntryAdapter homeEntryAdapter;
    private RecommendLoanAdapter recommendLoanAdapter;
    private CreditCardAdapter creditCardAdapter;

    /**
     * Holds the items currently given to the banner, so a click position can be mapped back to its
     * entry.
     */
    private List<GjjHomeEntryItemData> bannerList;
    /**
     * Holds the notice items whose titles the notice view scrolls, so a tap can be mapped back to
     * its item.
     */
    private List<PolicyNewsData> noticeList;
    private UpdateModel updateModel;
    private LocationManager locationManager;
    /**
     * City name from the most recent successful location fix, which loadCityList and then
     * matchCity compare against the supported cities.
     */
    private String currentLocation;
    private AlertDialog cityChangeDialog;
    /**
     * The city that the confirm button saves. It is a field rather than a captured parameter
     * because the dialog and its listener are created once and reused.
     */
    private SupportCity.ListEntity dialogCity;
    /**
     * Read once in initData and then used to show the two more links, to gate the location
     * permission request and to choose the 1 or 0 flag sent with each home request.
     */
    private boolean isVariantEnabled;
    /**
     * Created on the first MessageEvent and kept for later events.
     */
    private BadgeTextView messageBadge;
    private Unbinder unbinder;
    /**
     * Dots for the balance pager, rebuilt by buildIndicator; the panel only shows them after
     * refreshIndicator adds them.
     */
    private final List<View> indicatorDots = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_new;
    }

    @Override
    protected void initData() {
        super.initData();
        // initViews reads this flag; if it ran before this assignment the flag would still be
        // false and both more links would be hidden.
        isVariantEnabled = CreditCardHelper.isCreditCardMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with whatever updateModel setUpListeners read from LocalCache,
        // which is null until setUpListeners has run.
        UpdateHelper.showUpdate(mActivity, updateModel);
    }

    @Override
    protected void lazyLoad() {
        // The first deferred load and a pull-to-refresh both take the same path through
        // refreshAll.
        refreshAll();
    }

    @Override
    public void initViews(View view) {
        // The Unbinder is kept so onDestroyView can release these bindings.
        unbinder = ButterKnife.bind(this, view);
        mHomeCityTv.setText(PreferenceUtils.getCityName());
        // Both more links are shown only in the mode that initData read into isVariantEnabled.
        mCreditCardMore.setVisibility(isVariantEnabled ? View.VISIBLE : View.GONE);
        mRecommendLoanMore.setVisibility(isVariantEnabled ? View.VISIBLE : View.GONE);
        // The login state picks the starting panel; loadAccountInfo and the bus events switch it
        // later.
        if (PreferenceUtils.isLoggedIn(mActivity)) {
            showBalancePanel();
        } else {
            showQueryPanel();
        }

        // Pull-to-refresh reloads every block; only loadAccountInfo stops the refresh spinner
        // again.
        mRefreshHomeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAll();
            }
        });

        mBalancePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the dot indicator in step with the balance page in view.
                updateIndicator(position);
            }
        });

        // The balance adapter is created here, before setUpListeners may call showAccounts with
        // cached accounts, which depends on it.
        balanceAdapter = new BalanceAdapter(mActivity, R.layout.layout_pager_balance_item);
        mBalancePager.setAdapter(balanceAdapter);
        // Selected and unselected dots use the same two colors as the banner indicator set just
        // below.
        selectedDot = createDot(ContextCompat.getColor(mActivity, R.color.gray_777777));
        unselectedDot = createDot(ContextCompat.getColor(mActivity, R.color.gray_cccccc));

        mSimpleBanner.setAdapter(new BannerAdapter())
                .setIndicatorSelectedColor(ContextCompat.getColor(mActivity, R.color.gray_777777))
                .setIndicatorColor(ContextCompat.getColor(mActivity, R.color.gray_cccccc))
                .setOnBannerClickListener(new OnBannerClickListener() {
                    @Override
                    public void onBannerClick(int position) {
                        // The banner position is used directly as an index into bannerList, which
                        // only lines up while the banner shows that same list.
                        if (!ListUtils.isEmpty(bannerList)) {
                            GjjHomeEntryItemData data = bannerList.get(position);
                            EntryNavigator.navigate(mActivity, getFragmentManager(), data);
                            EventTracker.track(mActivity, getString(R.string.event_home_banner, data.uniqueId));
                        }
                    }
                });

        // Location permission is requested only when the location manager reports location enabled
        // and the variant mode is on; the result arrives in onPermissionsGranted or
        // onPermissionsDenied.
        if (LocationPermissionManager.getInstance().isLocationEnabled() && isVariantEnabled) {
            LocationPermissionManager.getInstance().requestLocationPermission(mActivity,
                    getFragmentManager(), this);
        }

        // All six views route taps to onClick, which switches on the view id.
        setClickListeners(view, R.id.tv_home_city, R.id.iv_home_message, R.id.tv_query_found,
                R.id.notice_view, R.id.tv_loan_more, R.id.tv_credit_card_more);
    }

    @Override
    public void setUpListeners() {
        // updateModel is read here and shown again on each onResume.
        updateModel = LocalCache.get("APP_UPDATE_INFO", UpdateModel.class);
        UpdateHelper.checkUpdate(mActivity, updateModel);

        locationManager = LocationManager.getInstance();
        // The callback sets currentLocation and then starts city matching, but only for a
        // successful fix that names a city; onDestroyView clears it.
        locationManager.setLocationCallback(new LocationManager.LocationCallback() {
            @Override
            public void onLocationResult(com.baidu.location.BDLocation location, boolean success) {
                // A failed fix or one without a city name leaves currentLocation and the city
                // label untouched.
                if (success && StringUtils.isNotEmpty(location.getCity())) {
                    currentLocation = location.getCity();
                    loadCityList();
                }
            }
        });

        // This timestamp is stored only when the city dialog is cancelled. With none stored,
        // location is requested right away; otherwise the request depends on
        // DateUtils.compareDates returning a positive value for that time against the current
        // time.
        String lastLocationDialogShowTime = LocalCache.getString("HOME_LOCATION_DIALOG_SHOW_TIME");
        if (StringUtils.isEmpty(lastLocationDialogShowTime) || DateUtils.compareDates("yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd", lastLocationDialogShowTime, DateUtils.now("yyyy-MM-dd HH:mm:ss")) > 0) {
            locationManager.requestLocation(this);
        }

        // Cached accounts give the balance pager content before the network reply in
        // loadAccountInfo arrives.
        String accountJson = CacheManager.getInstance().get("ACCOUNT_INFO");
        List<GjjDefaultUserData.AccountInfoEntity> cacheAccounts = JsonUtils.parseList(accountJson,
                GjjDefaultUserData.AccountInfoEntity.class);
        if (ListUtils.isNotEmpty(cacheAccounts)) {
            showAccounts(cacheAccounts);
        }

        // Service entries sit in a five-column grid. Nested scrolling is turned off on all three
        // lists so they scroll with the enclosing page.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 5);
        mEntryViewRv.setLayoutManager(gridLayoutManager);
        // The five built-in entries from defaultEntries fill the grid until cached or fetched
        // entries replace them in loadEntryData.
        homeEntryAdapter = new HomeEntryAdapter(mActivity, getFragmentManager(), defaultEntries(), FundMainEntrysFragment.EntryMode.Default);
        homeEntryAdapter.setOnEntryClickListener(new HomeEntryAdapter.OnEntryClickListener() {
            @Override
            public void onEntryClick(GjjHomeEntryItemData entry) {
                EntryNavigator.navigate(mActivity, getFragmentManager(), entry);
                EventTracker.track(mActivity, getString(R.string.event_home_entry, entry.uniqueId));
            }
        });
        mEntryViewRv.setAdapter(homeEntryAdapter);
        mEntryViewRv.setNestedScrollingEnabled(false);

        // Recommended loans are shown in a two-column grid, and a tap opens the loan page with the
        // supplier name as its title.
        GridLayoutManager loanLayoutManager = new GridLayoutManager(mActivity, 2);
        mRecommendLoanRv.setLayoutManager(loanLayoutManager);
        recommendLoanAdapter = new RecommendLoanAdapter(mActivity, R.layout.layout_recommend_loan_item);
        recommendLoanAdapter.setOnItemClickListener(new RecyclerListeners.OnItemClickListener<LoanModel>() {
            @Override
            public void onItemClick(LoanModel loan) {
                LoanWebActivity.start(mActivity, loan.supplierName, loan.h5Url);
                EventTracker.track(mActivity, StringUtils.getString(R.string.event_home_loan, loan.uniqueId));
            }
        });
        mRecommendLoanRv.setAdapter(recommendLoanAdapter);
        mRecommendLoanRv.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        mCreditCardRv.setLayoutManager(linearLayoutManager);
        // Credit cards are shown in a vertical list, with a 15 dp offset added on one side of each
        // item by the decoration set below.
        creditCardAdapter = new CreditCardAdapter(R.layout.layout_credit_card_item);
        creditCardAdapter.setOnItemClickListener(new RecyclerListeners.OnItemClickListener<CreditCardModel>() {
            @Override
            public void onItemClick(CreditCardModel card) {
                EventTracker.track(mActivity, StringUtils.getString(R.string.event_home_creditCard, card.uniqueId));
                // Cards whose logincheck flag is 1 open only when LoginDialogs.checkLogin passes;
                // every other value opens the page directly. The click is tracked before the
                // check, so it is recorded either way.
                if (card.logincheck == 1) {
                    if (LoginDialogs.checkLogin(getFragmentManager())) {
                        LoanWebActivity.start(mActivity, card.cardName, card.h5Url);
                    }
                } else {
                    LoanWebActivity.start(mActivity, card.cardName, card.h5Url);
                }
            }
        });
        mCreditCardRv.setAdapter(creditCardAdapter);
        mCreditCardRv.setNestedScrollingEnabled(false);

        // The four offsets are 15 dp for the first value and zero for the rest.
        SpaceItemDecoration decoration = new SpaceItemDecoration();
        decoration.setOffsets(PreferenceUtils.dip2px(mActivity, 15), 0, 0, 0);
        mCreditCardRv.addItemDecoration(decoration);
    }

    /**
     * The four content loaders each show cached data first and then fetch; loadAccountInfo runs
     * last and is the only one that ends the refresh spinner.
     */
    private void refreshAll() {
        loadEntryData();
        loadBannerData();
        loadLoanCreditData();
        loadNotices();
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        // Accounts are fetched only when the user is logged in and this fragment is the visible
        // page. In every other case the else branch still ends the refresh, so a pull never leaves
        // the spinner running.
        if (PreferenceUtils.isLoggedIn(mActivity) && getUserVisibleHint()) {
            // The spinner is started here and stopped in onSuccess, in onError and in the else
            // branch.
            mRefreshHomeLayout.setRefreshing(true);
            RetrofitClient.getInstance().create(UserApiService.class)
                    .getUserAccountInfo("")
                    .compose(NewMainFragment.this.bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ApiCallback<GjjDefaultUserData>() {
                        @Override
                        public void onSuccess(GjjDefaultUserData model, String message) {
                            mRefreshHomeLayout.finishRefresh(null);
                            // A non-empty account list shows the balance panel, fills the pager
                            // and writes the same JSON to LocalCache and CacheManager. An empty
                            // list clears the pager, shows the query panel and empties both
                            // caches. Both outcomes post NotificationEvent.
                            if (ListUtils.isNotEmpty(model.accountList)) {
                                showBalancePanel();
                                showAccounts(model.accountList);

                                // The JSON written here is what setUpListeners parses from
                                // CacheManager to show balances before the next fetch.
                                String accountString = JsonUtils.toJson(model.accountList);
                                LocalCache.put("ACCOUNT_INFO", accountString);
                                CacheManager.getInstance().put("ACCOUNT_INFO", accountString);
                                AppEventBus.getInstance().post(new NotificationEvent());
                            } else {
                                // Clears the pager and the dot list, then swaps back to the query
                                // panel.
                                clearAccounts();
                                showQueryPanel();
                                LocalCache.remove("ACCOUNT_INFO");
                                CacheManager.getInstance().put("ACCOUNT_INFO", "");
                                AppEventBus.getInstance().post(new NotificationEvent());
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);
                            // The base callback runs first, then the message is shown as a toast;
                            // the cached balances stay on screen.
                            showErrorToast(message);
                            mRefreshHomeLayout.finishRefresh(null);
                        }
                    });
        } else {
            // Also covers a logged-out user or a hidden page, where no request is made.
            mRefreshHomeLayout.finishRefresh(null);
        }
    }

    private void showAccounts(List<GjjDefaultUserData.AccountInfoEntity> infoList) {
        // Each account is flattened into one pager item per balance. For example, two accounts
        // with two and zero balances give two items.
        List<GjjDefaultUserData.UserBalanceEntity> balances = buildBalanceList(infoList);
        balanceAdapter.setData(balances);
        // Jumps to the first page without animation, so the pager and the dot reset by
        // updateIndicator(0) below agree.
        mBalancePager.setCurrentItem(0, false);
        // The offscreen limit is set to the page count, so every balance page stays built while
        // swiping.
        mBalancePager.setOffscreenPageLimit(balanceAdapter.getCount());
        // Order matters: build the dot list, put those dots in the panel, then mark the first one
        // selected.
        buildIndicator(balanceAdapter.getCount());
        refreshIndicator();
        updateIndicator(0);
    }

    private void clearAccounts() {
        balanceAdapter.clear();
        buildIndicator(0);
    }

    private List<GjjDefaultUserData.UserBalanceEntity> buildBalanceList(List<GjjDefaultUserData.AccountInfoEntity> infoList) {
        List<GjjDefaultUserData.UserBalanceEntity> balances;
        // An empty or null input gives null rather than an empty list, and that null goes straight
        // to balanceAdapter.setData.
        if (ListUtils.isEmpty(infoList)) {
            balances = null;
        } else {
            balances = new ArrayList<>();
            // Accounts without balances add nothing, so the result can be an empty list even when
            // infoList was not empty.
            for (GjjDefaultUserData.AccountInfoEntity info : infoList) {
                if (!ListUtils.isEmpty(info.balList)) {
                    for (GjjDefaultUserData.UserBalanceEntity balance : info.balList) {
                        // Each item copies the balance amount and type and takes updateddays,
                        // caccount, businessType and caddressCode from its account, so the pager
                        // item needs no link back to the account.
                        balances.add(new GjjDefaultUserData.UserBalanceEntity(balance.cbalance,
                                balance.type, info.updateddays, info.caccount, info.businessType,
                                info.caddressCode));
                    }
                }
            }
        }

        return balances;
    }

    private void loadEntryData() {
        // Cached entries replace the defaults only when the cache parses to a non-empty list.
        String cacheString = CacheManager.getInstance().get("HOME_ENTRY");
        List<GjjHomeEntryItemData> cacheEntryList = JsonUtils.parseList(cacheString, GjjHomeEntryItemData.class);
        if (ListUtils.isNotEmpty(cacheEntryList)) {
            homeEntryAdapter.setData(cacheEntryList);
        }

        // The request sends 1 in variant mode and 0 otherwise.
        RetrofitClient.getInstance().create(HomeApiService.class)
                .getHomeEntryData(isVariantEnabled ? 1 : 0)
                .compose(NewMainFragment.this.bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiCallback<HomeEntryModel>() {
                    @Override
                    public void onSuccess(HomeEntryModel model, String message) {
                        // A reply without config leaves the cached or default entries on screen
                        // and the cache unchanged.
                        if (model.config != null) {
                            homeEntryAdapter.setData(model.config.indexbanner);
                            CacheManager.getInstance().put("HOME_ENTRY", JsonUtils.toJson(model.config.indexbanner));
                        }
                    }
                });
    }

    /**
     * These five built-in entries fill the grid before any cached or fetched entries exist.
     */
    private List<GjjHomeEntryItemData> defaultEntries() {
        List<GjjHomeEntryItemData> entryList = new ArrayList<>(5);
        entryList.add(new GjjHomeEntryItemData(1, 1, "查社保"));
        entryList.add(new GjjHomeEntryItemData(0, 0, "代缴"));
        entryList.add(new GjjHomeEntryItemData(0, 0, "信用卡"));
        entryList.add(new GjjHomeEntryItemData(1, 0, "金融工具"));
        entryList.add(new GjjHomeEntryItemData(1, 0, "全部服务"));
        return entryList;
    }

    private void loadBannerData() {
        String cacheString = CacheManager.getInstance().get("HOME_BANNER");
        // bannerList takes the parsed cache value even when it is empty or null, but the banner is
        // only given data when the list is non-empty.
        bannerList = JsonUtils.parseList(cacheString, GjjHomeEntryItemData.class);
        if (ListUtils.isNotEmpty(bannerList)) {
            mSimpleBanner.setData(bannerList);
        }

        RetrofitClient.getInstance().create(HomeApiService.class)
                .getBannerData(isVariantEnabled ? 1 : 0)
                .compose(NewMainFragment.this.bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiCallback<HomeBannerModel>() {
                    @Override
                    public void onSuccess(HomeBannerModel model, String message) {
                        if (model.config != null) {
                            // bannerList and the banner are set from the same list, which keeps
                            // click positions matched to entries.
                            bannerList = model.config.advertiseindex;
                            mSimpleBanner.setData(bannerList);
                            CacheManager.getInstance().put("HOME_BANNER", JsonUtils.toJson(bannerList));
                        }
                    }
                });
    }

    private void loadLoanCreditData() {
        // The whole loan and card config is cached as one JSON object and applied in the same way
        // as a network reply.
        String cacheString = CacheManager.getInstance().get("HOME_LOAN_CREDIT");
        LoanAndCreditCardModel.LoanAndCreditCardConfig config = JsonUtils
                .parseObject(cacheString, LoanAndCreditCardModel.LoanAndCreditCardConfig.class);
        if (config != null) {
            applyLoanCreditConfig(config);
        }

        RetrofitClient.getInstance().create(HomeApiService.class)
                .getLoanCreditCardData(isVariantEnabled ? 1 : 0)
                .compose(NewMainFragment.this.bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiCallback<LoanAndCreditCardModel>() {
                    @Override
                    public void onSuccess(LoanAndCreditCardModel model, String message) {
                        // model.config goes in unchecked; applyLoanCreditConfig does nothing with
                        // null.
                        applyLoanCreditConfig(model.config);
                        CacheManager.getInstance().put("HOME_LOAN_CREDIT", JsonUtils.toJson(model.config));
                    }
                });
    }

    private void applyLoanCreditConfig(LoanAndCreditCardModel.LoanAndCreditCardConfig config) {
        if (config != null) {
            // An empty loan or card list leaves the previous items and title in place, so one
            // section can update while the other keeps cached data.
            if (ListUtils.isNotEmpty(config.loanidnex)) {
                recommendLoanAdapter.setData(config.loanidnex);
                // Each section title comes from its first item's title field.
                mRecommendLoanTv.setText(config.loanidnex.get(0).title);
            }

            if (ListUtils.isNotEmpty(config.creditidnex)) {
                creditCardAdapter.setData(config.creditidnex);
                mCreditCardTv.setText(config.creditidnex.get(0).title);
            }

            // The card notice is applied even when both lists above were empty.
            showCardNotice(config.gonggao);
        }
    }

    private void showCardNotice(LoanAndCreditCardModel.NotificationModel model) {
        // A null notice model changes nothing. A model with an empty data list updates the heading
        // but keeps the previous scrolling titles.
        if (model != null) {
            mCreditCardNotiTv.setText(model.title);
            // Entries that are null or have a blank ntitle are dropped. For example, three items
            // with one blank title show two titles.
            if (ListUtils.isNotEmpty(model.data)) {
                List<String> noticeTitles = new ArrayList<>();
                for (PolicyNewsData data : model.data) {
                    // Same filtering as extractTitles, applied here to the card notice items.
                    if (data != null && !StringUtils.isEmpty(data.ntitle)) {
                        noticeTitles.add(data.ntitle);
                    }
                }

                mCardNoticeView.setNotices(noticeTitles);
            }
        }
    }

    private void loadNotices() {
        String cacheString = CacheManager.getInstance().get("HOME_NOTICES");
        // Notices are fetched only when the cache is empty. While a cached list exists, refreshAll
        // shows it without asking the network.
        noticeList = JsonUtils.parseList(cacheString, PolicyNewsData.class);
        if (ListUtils.isNotEmpty(noticeList)) {
            mNoticeView.setNotices(extractTitles(noticeList));
        } else {
            // This is the only loader that does not always hit the network; the others fetch on
            // every refresh.
            RetrofitClient.getInstance().create(HomeApiService.class)
                    .getHotNewsData("")
                    .compose(NewMainFragment.this.bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ApiCallback<HotNewsModel>() {
                        @Override
                        public void onSuccess(HotNewsModel model, String message) {
                            noticeList = model.data;
                            if (ListUtils.isNotEmpty(noticeList)) {
                                mNoticeView.setNotices(extractTitles(noticeList));
                                // The cache write passes 180 as its extra argument, unlike the
                                // other home blocks, which use the two-argument put.
                                CacheManager.getInstance().put("HOME_NOTICES", JsonUtils.toJson(noticeList), 180);
                            }
                        }
                    });
        }
    }

    private List<String> extractTitles(List<PolicyNewsData> dataList) {
        List<String> titles;
        // An empty input gives null. A non-empty input whose titles are all blank gives an empty
        // list.
        if (ListUtils.isEmpty(dataList)) {
            titles = null;
        } else {
            titles = new ArrayList<>();
            for (PolicyNewsData data : dataList) {
                if (data != null && !StringUtils.isEmpty(data.ntitle)) {
                    titles.add(data.ntitle);
                }
            }
        }
        return titles;
    }

    /**
     * createBannerView builds each page as a SimpleDraweeView and bindBannerView loads the image
     * into it, so the cast in bindBannerView depends on createBannerView.
     */
    private class BannerAdapter implements BannerViewBinder<GjjHomeEntryItemData> {

        @Override
        public void bindBannerView(Context context, GjjHomeEntryItemData data, View view) {
            // Items with no image leave the view as it was, which on a new page is the
            // placeholder.
            if (data != null && StringUtils.isNotEmpty(data.img)) {
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view;
                simpleDraweeView.setImageURI(EntryNavigator.resolveImageUri(context, data.img));
            }
        }

        @Override
        public View createBannerView(Context context) {
            // The same drawable serves as placeholder and failure image, and everything is
            // stretched with FIT_XY to fill the banner.
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
            GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
            // Fresco's fade duration is in milliseconds, so loaded images fade in over 300 ms.
            hierarchy.setFadeDuration(300);
            hierarchy.setPlaceholderImage(R.drawable.default_around_service2, ScalingUtils.ScaleType.FIT_XY);
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            hierarchy.setFailureImage(R.drawable.default_around_service2, ScalingUtils.ScaleType.FIT_XY);

            return simpleDraweeView;
        }
    }

    private void loadCityList() {
        // A cached city list is matched at once without a request; the network is used only when
        // the cache is empty.
        List<SupportCity.ListEntity> cacheEntities = JsonUtils.parseList(CacheManager.getInstance().get("CITY_CODE_LIST"),
                SupportCity.ListEntity.class);
        if (ListUtils.isNotEmpty(cacheEntities)) {
            matchCity(currentLocation, cacheEntities);
        } else {
            RetrofitClient.getInstance().create(ApiService.class)
                    .getCityList("")
                    .compose(NewMainFragment.this.bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ApiCallback<CityListModel>() {
                        @Override
                        public void onSuccess(CityListModel model, String message) {
                            // An empty or missing list in the reply means no match and no cache
                            // write.
                            if (ListUtils.isNotEmpty(model.list)) {
                                matchCity(currentLocation, model.list);
                                // The list is cached with 86400 as the extra argument.
                                CacheManager.getInstance()
                                        .put("CITY_CODE_LIST", JsonUtils.toJson(model.list), 86400);
                            }
                        }
                    });
        }
    }

    private void matchCity(String cityName, List<SupportCity.ListEntity> cityList) {
        SupportCity.ListEntity cityEntity = findCity(cityName, cityList);
        // The dialog appears only when the located city is in the supported list and differs,
        // ignoring case, from the city label shown now.
        if (cityEntity != null && !mHomeCityTv.getText().toString().equalsIgnoreCase(cityEntity.ccityname)) {
            showCityChangeDialog(cityEntity);
        }
    }

    /**
     * The dialog is built once and then reused. The message and the city that confirm saves are
     * reset on every call, and show() is skipped while it is already visible, so repeated location
     * results do not stack dialogs.
     */
    private void showCityChangeDialog(final SupportCity.ListEntity entity) {
        dialogCity = entity;
        if (cityChangeDialog == null) {
            cityChangeDialog = new AlertDialog.Builder(getContext())
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads dialogCity rather than the method parameter, because this
                            // listener is created once and must save whichever city the latest
                            // call set. Confirm does not write the dialog timestamp, so a later
                            // fix can prompt again.
                            PreferenceUtils.putString("PARAMS_USER_CITY", dialogCity.ccityname);
                            PreferenceUtils.putString("PARAMS_USER_CITYCODE", dialogCity.ccitycode);
                            AppEventBus.getInstance().post(new CityChangeEvent(dialogCity));
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cityChangeDialog.cancel();
                            // The saved time is what setUpListeners checks before requesting
                            // location again.
                            LocalCache.put("HOME_LOCATION_DIALOG_SHOW_TIME", DateUtils.now("yyyy-MM-dd HH:mm:ss"));
                        }
                    })
                    .setCancelable(false)
                    .create();
        }

        // The title is cleared on every call, and the message is rebuilt for the city in this
        // call.
        cityChangeDialog.setTitle("");
        cityChangeDialog.setMessage(StringUtils.getString(R.string.dialog_msg_location_changed, entity.ccityname));
        if (!cityChangeDialog.isShowing()) {
            cityChangeDialog.show();
        }
    }

    private SupportCity.ListEntity findCity(String cityName, List<SupportCity.ListEntity> cityList) {
        SupportCity.ListEntity listEntity = null;
        // An empty name or list gives null. Otherwise the first city whose ccityname equals the
        // name, ignoring case, is returned; for example, "Xian" matches an entry named "xian".
        if (!StringUtils.isEmpty(cityName) && !ListUtils.isEmpty(cityList)) {
            for (SupportCity.ListEntity city : cityList) {
                // Null entries in the list are skipped.
                if (city != null && cityName.equalsIgnoreCase(city.ccityname)) {
                    listEntity = city;
                    break;
                }
            }
        }

        return listEntity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_home_city: // 城市列表
                openActivityForResult(CityChooseActivity.class, 0);
                break;
            case R.id.iv_home_message: // 消息中心
                // The message center opens only after the login check passes; the badge is hidden
                // only then.
                if (LoginDialogs.checkLogin(getFragmentManager())) {
                    openActivity(MyMessageActivity.class);
                    hideMessageBadge();
                }
                // The tap is tracked whether or not the login check passed.
                EventTracker.track(mActivity, StringUtils.getString(R.string.event_home_notification));
                break;
            case R.id.tv_query_found:
                if (LoginDialogs.checkLogin(getFragmentManager())) {
                    startActivity(AddAccountActivity.createIntent(mActivity, PreferenceUtils.getCityCode(), 0));
                }
                EventTracker.track(mActivity, StringUtils.getString(R.string.event_home_fundQuery));
                break;
            case R.id.notice_view:// 热点资讯
                // The notice view's current index is used as a position in noticeList. It is
                // checked against the list size before use, so an out-of-range index opens
                // nothing.
                int position = mNoticeView.getIndex();
                if (!ListUtils.isEmpty(noticeList)) {
                    if (position >= 0 && position < noticeList.size()) {
                        PolicyNewsData data = noticeList.get(position);
                        if (StringUtils.isNotEmpty(data.arcurl)) {
                            // The page address is a fixed host prefix joined to the item's arcurl,
                            // and nothing opens when arcurl is empty.
                            WebActivity.start(mActivity, getString(R.string.hot_notice),
                                    "http://news.example" + data.arcurl);
                        }
                    }

                    // Tracked whenever noticeList is non-empty, even if no page was opened.
                    EventTracker.track(mActivity, StringUtils.getString(R.string.event_home_hotInfo));

                }
                break;
            case R.id.tv_credit_card_more: // 信用卡列表
                WebActivity.start(mActivity, "信用卡", "http://www.partner.example/5/coop/index.html?ADTAG=gjj-1&ichannelid=142");
                EventTracker.track(mActivity, StringUtils.getString(R.string.event_home_creditCard_more));
                break;
            case R.id.tv_loan_more: // 贷款列表
                LoanLocationWebActivity.start(mActivity, getResources().getString(R.string.text_loan), "http://www.partner.example/5/dk/?qd=gongjijin&xt=az&wz=&jump=h5");
                EventTracker.track(mActivity, StringUtils.getString(R.string.event_home_loan_more));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 16061 requests location again, whatever the result code or
        // intent.
        if (requestCode == 16061) {
            locationManager.requestLocation(this);
        }
        // Only the city picker result, request code 0 from the city label tap, is handled here,
        // and only with RESULT_OK and an intent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 0://搜索城市
                    // A picked city with no name is ignored.
                    SupportCity.ListEntity cityEntity = (SupportCity.ListEntity) data.getSerializableExtra("entity");
                    if (cityEntity != null && StringUtils.isNotEmpty(cityEntity.ccityname)) {
                        // A new entity built from the code, name and id is posted.
                        // onCityChangeEvent then updates the label, which matchCity later compares
                        // against.
                        AppEventBus.getInstance().post(new CityChangeEvent(
                                new SupportCity.ListEntity(cityEntity.ccitycode, cityEntity.ccityname, cityEntity.icityid)));
                    }
                    break;
            }
        }
    }

    /**
     * The two panels are toggled with INVISIBLE rather than GONE, so the hidden one keeps its
     * space in the layout.
     */
    private void showBalancePanel() {
        mBalancePanel.setVisibility(View.VISIBLE);
        mQueryFoundTv.setVisibility(View.INVISIBLE);
    }

    private void showQueryPanel() {
        mBalancePanel.setVisibility(View.INVISIBLE);
        mQueryFoundTv.setVisibility(View.VISIBLE);
    }

    @com.squareup.otto.Subscribe
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        // The balance panel is shown at once, before the account request completes; an empty reply
        // switches it back to the query panel.
        showBalancePanel();
        loadAccountInfo();
    }

    @com.squareup.otto.Subscribe
    public void onLoginOutEvent(LogOutEvent event) {
        showQueryPanel();
        // An empty list makes buildBalanceList return null, and the pager and dots are rebuilt
        // with no balances.
        showAccounts(new ArrayList<GjjDefaultUserData.AccountInfoEntity>());
        hideMessageBadge();
    }

    @com.squareup.otto.Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        loadAccountInfo();
    }

    @com.squareup.otto.Subscribe
    public void onCityChangeEvent(CityChangeEvent event) {
        // The label set here is what matchCity compares against, so a confirmed or picked city
        // stops the same city from prompting again.
        mHomeCityTv.setText(event.getCity().ccityname);
    }

    @com.squareup.otto.Subscribe
    public void onMessageDeliver(MessageEvent messageEvent) {
        // The badge is created once and attached to the message icon as an 8 dp dot.
        if (messageBadge == null) {
            messageBadge = new BadgeTextView(mActivity);
            messageBadge.setTargetView(mHomeMessageIv);
            messageBadge.setBadgeMargin(17, 17, 17, 17);
            messageBadge.setWidth(PreferenceUtils.dip2px(mActivity, 8));
            messageBadge.setHeight(PreferenceUtils.dip2px(mActivity, 8));
            messageBadge.setHideOnNull(false);
        }

        // Status 1 shows the badge; any other status hides it.
        messageBadge.setVisibility(messageEvent.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void hideMessageBadge() {
        // Does nothing when no MessageEvent has created the badge yet.
        if (messageBadge != null && messageBadge.isShown()) {
            messageBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void buildIndicator(int count) {
        // Only the dot list is reset here; the views in the panel change only when
        // refreshIndicator runs.
        if (!indicatorDots.isEmpty()) {
            indicatorDots.clear();
        }

        // One page or none needs no indicator, so counts of 0 or 1 leave the list empty.
        if (count > 1) {
            int dotSize = PreferenceUtils.dip2px(mActivity, 5);
            LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            // All dots after the first share these params with a 20 dp left margin. For example, a
            // count of 3 gives one dot with no margin and two with margins.
            normalParams.leftMargin = PreferenceUtils.dip2px(mActivity, 20);

            View dot;
            for (int i = 0; i < count; i++) {
                dot = new View(mActivity);
                // The first dot gets its own params without a margin, so the row starts flush.
                if (i == 0) {
                    dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
                } else {
                    dot.setLayoutParams(normalParams);
                }

                // Every dot starts unselected; updateIndicator marks the current one afterwards.
                ListUtils.setBackground(dot, unselectedDot);
                indicatorDots.add(dot);
            }
        }
    }

    private void refreshIndicator() {
        // The panel is emptied before the current dot list is added, so dots from a previous build
        // are not shown alongside new ones.
        if (mIndicatorPanel.getChildCount() > 0) {
            mIndicatorPanel.removeAllViews();
        }

        for (View dot : indicatorDots) {
            mIndicatorPanel.addView(dot);
        }
    }

    private void updateIndicator(int selected) {
        int len = indicatorDots.size();
        View dot;
        for (int i = 0; i < len; i++) {
            dot = indicatorDots.get(i);
            // Exactly one dot is selected when the position is within range; a position outside it
            // leaves every dot unselected.
            if (i == selected) {
                ListUtils.setBackground(dot, selectedDot);
            } else {
                ListUtils.setBackground(dot, unselectedDot);
            }

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the location request code is handled; granting it starts location updates, which
        // reach the callback set in setUpListeners.
        if (requestCode == LocationPermissionManager.REQUEST_LOCATION) {
            locationManager.startLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == LocationPermissionManager.REQUEST_LOCATION) {
            // A denied location request shows a dialog that points the user to the system
            // settings.
            PermissionHelper.showSettingsDialog(getActivity(), "请到设置中打开定位权限", R.string.confirm,
                    R.string.cancel, null, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The system result is forwarded to PermissionHelper, which calls back
        // onPermissionsGranted or onPermissionsDenied.
        PermissionHelper.dispatchResult(this, requestCode, permissions, grantResults);
    }

    private ShapeDrawable createDot(int color) {
        OvalShape ovalShape = new OvalShape();
        // Each call makes a new oval drawable painted in one color; its size comes from the view
        // it backs.
        ShapeDrawable dot = new ShapeDrawable(ovalShape);
        dot.getPaint().setColor(color);
        return dot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null if initViews never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // A late location fix must not reach the unbound views.
        locationManager.setLocationCallback(null);
        // The reused dialog is dismissed with the view, so it is not left showing after the view
        // has gone.
        if (cityChangeDialog != null) {
            cityChangeDialog.dismiss();
        }
    }
}
