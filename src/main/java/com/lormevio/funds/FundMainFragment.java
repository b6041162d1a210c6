/*
 * Builds the home screen as a host fragment that puts child fragments (toolbar, top, entries,
 * banner, news) into fixed containers according to LormevioFund.getHomeStyle(), then coordinates
 * their loading, scroll effects and server-driven content. A pull on refreshLayout calls
 * refreshData, which runs the top part's loader on a new thread and, for a full refresh, chains to
 * the news part through handler. finishLoading stops the spinner only once the other part is
 * settled. Scroll offsets drive the top content's progress, the status bar color and the app bar
 * elevation. Bus events, location fixes and upgrade info trigger reloads, a city switch dialog and
 * cached entry, banner and advertising lists.
 */
package com.lormevio.funds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.GjjLoginEvent;
import com.lormevio.busevents.HomeRefreshEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.UnreadCountEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.common.UpdateHelper;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportCityList;
import com.lormevio.data.UpdateModel;
import com.lormevio.data.UpgradInfo;
import com.lormevio.fundgz.R;
import com.lormevio.interfaces.BackKeyHandler;
import com.lormevio.location.LocationPermissionManager;
import com.lormevio.nets.BlockingResult;
import com.lormevio.nets.LocationHelper;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.lormevio.nets.NetEventBus;
import com.lormevio.nets.NetworkException;
import com.lormevio.nets.ResultHandler;
import com.lormevio.service.CyPushService;
import com.lormevio.ui.AdvertisingHost;
import com.lormevio.ui.PullRefreshLayout.CircleProgressBar;
import com.lormevio.ui.PullRefreshLayout.PullContentClient;
import com.lormevio.ui.PullRefreshLayout.PullStretchLayout;
import com.lormevio.ui.PullRefreshLayout.PullZoomRefreshLayout;
import com.lormevio.ui.PullRefreshLayout.StretchContentClient;
import com.lormevio.utils.AppConfig;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.LocalCache;
import com.lormevio.utils.PermissionHelper;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.NetworkUtils;
import com.lormevio.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FundMainFragment extends BaseFragment implements BackKeyHandler, MainListenerHost, PermissionHelper.PermissionCallbacks, NetEventBus.NetListener, LocationHelper.LocationListener {
    /**
     * True while the app bar is raised. The scroll listener flips it only when a limit is crossed,
     * so the background and elevation calls run once per transition, not on every scroll event.
     */
    private boolean appBarElevated = false;
    /**
     * Static, so it is shared by all instances. loadDefaultUser sets it to true on success, and
     * nothing in this class resets it.
     */
    public static boolean userDataLoaded = false;
    /**
     * Child fragment slots filled in onCreateView for the chosen home style. A slot the style does
     * not use stays null; for example, bannerFragment stays null for styles 1 and 4.
     */
    private BaseFragment toolbarFragment;
    private BaseFragment entrysFragment;
    private BaseFragment topFragment;
    private BaseFragment bannerFragment;
    /**
     * Typed as FundMainNewsFragment, so attach, cancel, createResult, handleResult and getPage are
     * called on it directly, without a cast.
     */
    private FundMainNewsFragment newsFragment;
    private PullZoomRefreshLayout refreshLayout;
    /**
     * Built at construction time with whatever getContext() returns then. The loader threads post
     * their UI work, such as completing the spinner or chaining the news load, through this
     * handler.
     */
    private MainHandler handler = new MainHandler(getContext());
    /**
     * PageListeners are called from the loader thread when a top or news load succeeds. The list
     * is created lazily by addPageListener.
     */
    private ArrayList<PageListener> refreshListeners;
    /**
     * DataListeners are called by refreshAll before the news reload. The list is created lazily by
     * addDataListener.
     */
    private ArrayList<DataListener> cityListeners;
    /**
     * City reported by LocationHelper when the view was created. onLocationReceived compares new
     * fixes against it, and it is assigned only in onCreateView.
     */
    private String lastCityName = "";
    private LocationHelper locationHelper;

    @Override
    public void onSelected(int position) {
        // Selecting this tab reloads the unread count, but only while a network is connected.
        if (NetworkUtils.isNetworkAvailable())
            loadUnreadCount();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fund_main, container, false);
        // Each case sets the status bar color, chooses which child fragment class fills each
        // container and which style arguments it gets, then adjusts backgrounds and padding. A
        // home style outside 0 to 4 matches no case, so no child fragments are created and all
        // slots stay null.
        switch (LormevioFund.getHomeStyle()) {
            case 0:
                // The color is set through reflection. On KitKat, which has no
                // Window.setStatusBarColor, the lookup throws and the empty catch leaves the bar
                // unchanged. The same pattern repeats in every case and in the scroll listener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //设置statusbar颜色为天蓝色
                    Window window = getActivity().getWindow();
                    try {
                        @SuppressLint("PrivateApi") Method method = Class.forName("android.view.Window").getDeclaredMethod("setStatusBarColor", int.class);
                        method.invoke(window, getResources().getColor(R.color.gjj_text_deep_blue));
                    } catch (Exception e) {
                    }
                }

                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                toolbarFragment = new FundMainToolbarFragment();
                topFragment = new FundMainBalanceFragment();
                entrysFragment = new FundMainEntrysFragment();
                newsFragment = new FundMainNewsFragment();
                bannerFragment = new NormalBannerFragment();


                // Only children that implement BalanceHeaderHost get a back reference to this
                // fragment. The others are placed in their containers without one.
                if (toolbarFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) toolbarFragment).attach(this);
                }
                if (topFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) topFragment).attach(this);
                }
                if (entrysFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) entrysFragment).attach(this);
                }
                if (newsFragment instanceof BalanceHeaderHost) {
                    newsFragment.attach(this);
                }
                if (bannerFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) bannerFragment).attach(this);
                }

                // Style 0 sets no arguments, so each child runs with its own defaults.
                transaction.replace(R.id.toolbar_fragment_containor, toolbarFragment);
                transaction.replace(R.id.top_fragment_containor, topFragment);
                transaction.replace(R.id.entrys_fragment_containor, entrysFragment);
                transaction.replace(R.id.news_fragment_containor, newsFragment);
                transaction.replace(R.id.banner_fragment_containor, bannerFragment);
                transaction.commit();
                // Applies the commit at once instead of queueing it, so the transaction is done
                // before initViews and the rest of onCreateView run.
                fragmentManager.executePendingTransactions();
                break;
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //设置statusbar颜色为白色
                    Window window = getActivity().getWindow();
                    try {
                        @SuppressLint("PrivateApi") Method method = Class.forName("android.view.Window").getDeclaredMethod("setStatusBarColor", int.class);
                        method.invoke(window, getResources().getColor(R.color.gjj_white));
                    } catch (Exception e) {
                    }
                }
                // Style 1 has no bannerFragment. A high NormalBannerFragment fills the top slot
                // instead, so banner updates can reach it only through the topFragment branch of
                // handleUpgradeInfo.
                rootView.findViewById(R.id.refresh_layout_main).setBackgroundResource(R.color.gjj_white);

                fragmentManager = getChildFragmentManager();
                transaction = fragmentManager.beginTransaction();
                toolbarFragment = new FundMainToolbarFragment();
                topFragment = new NormalBannerFragment();
                entrysFragment = new FundMainEntrysFragment();
                newsFragment = new FundMainNewsFragment();

                if (toolbarFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) toolbarFragment).attach(this);
                }
                if (topFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) topFragment).attach(this);
                }
                if (entrysFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) entrysFragment).attach(this);
                }
                if (newsFragment instanceof BalanceHeaderHost) {
                    newsFragment.attach(this);
                }

                toolbarFragment.setArguments(FundMainToolbarFragment.createArguments(FundMainToolbarFragment.ToolbarStyle.Gray));
                topFragment.setArguments(NormalBannerFragment.createArguments(NormalBannerFragment.BannerStyle.High));
                entrysFragment.setArguments(FundMainEntrysFragment.createArguments(FundMainEntrysFragment.EntryMode.MultColor));
                newsFragment.setArguments(FundMainNewsFragment.createArguments(FundMainNewsFragment.NewsStyle.Gray));

                transaction.replace(R.id.toolbar_fragment_containor, toolbarFragment);
                transaction.replace(R.id.top_fragment_containor, topFragment);
                transaction.replace(R.id.entrys_fragment_containor, entrysFragment);
                transaction.replace(R.id.news_fragment_containor, newsFragment);
                transaction.commit();
                fragmentManager.executePendingTransactions();
                //重置padding
                TypedValue tv = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
                int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
                rootView.findViewById(R.id.top_fragment_containor).setPadding(0, actionBarHeight, 0, 0);

                rootView.findViewById(R.id.toolbar).setBackgroundResource(R.color.gjj_white);
                // Styles 1 and 4 fetch the default user as soon as the view is built. On success
                // the result goes into EntryNavigator.cache.
                loadDefaultUser();
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //设置statusbar颜色为天蓝色
                    Window window = getActivity().getWindow();
                    try {
                        @SuppressLint("PrivateApi") Method method = Class.forName("android.view.Window").getDeclaredMethod("setStatusBarColor", int.class);
                        method.invoke(window, getResources().getColor(R.color.gjj_text_deep_blue));
                    } catch (Exception e) {
                    }
                }
                rootView.findViewById(R.id.refresh_layout_main).setBackgroundResource(R.color.gjj_white);
                // Style 2 adds 3 dp of bottom padding under the banner container.
                rootView.findViewById(R.id.banner_fragment_containor).setPadding(0, 0, 0, PreferenceUtils.dip2px(getContext(), 3.0F));
                fragmentManager = getChildFragmentManager();
                transaction = fragmentManager.beginTransaction();
                toolbarFragment = new FundMainToolbarFragment();
                topFragment = new FundMainBalanceFragment();
                entrysFragment = new FundMainEntrysFragment();
                bannerFragment = new NormalBannerFragment();
                newsFragment = new FundMainNewsFragment();


                if (toolbarFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) toolbarFragment).attach(this);
                }
                if (topFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) topFragment).attach(this);
                }
                if (entrysFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) entrysFragment).attach(this);
                }
                if (bannerFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) bannerFragment).attach(this);
                }
                if (newsFragment instanceof BalanceHeaderHost) {
                    newsFragment.attach(this);
                }

                topFragment.setArguments(FundMainBalanceFragment.createArguments(FundMainBalanceFragment.BalanceMode.Wave));
                entrysFragment.setArguments(FundMainEntrysFragment.createArguments(FundMainEntrysFragment.EntryMode.MultColor));
                bannerFragment.setArguments(NormalBannerFragment.createArguments(NormalBannerFragment.BannerStyle.Layered));
                newsFragment.setArguments(FundMainNewsFragment.createArguments(FundMainNewsFragment.NewsStyle.Gray));

                transaction.replace(R.id.toolbar_fragment_containor, toolbarFragment);
                transaction.replace(R.id.top_fragment_containor, topFragment);
                transaction.replace(R.id.entrys_fragment_containor, entrysFragment);
                transaction.replace(R.id.banner_fragment_containor, bannerFragment);
                transaction.replace(R.id.news_fragment_containor, newsFragment);
                transaction.commit();
                fragmentManager.executePendingTransactions();
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //设置statusbar颜色为白色
                    Window window = getActivity().getWindow();
                    try {
                        @SuppressLint("PrivateApi") Method method = Class.forName("android.view.Window").getDeclaredMethod("setStatusBarColor", int.class);
                        method.invoke(window, getResources().getColor(R.color.gjj_white));
                    } catch (Exception e) {
                    }
                }

                rootView.findViewById(R.id.refresh_layout_main).setBackgroundResource(R.color.gjj_def_bg_3);

                fragmentManager = getChildFragmentManager();
                transaction = fragmentManager.beginTransaction();
                toolbarFragment = new FundMainToolbarFragment();
                topFragment = new FundMainBalanceFragment();
                entrysFragment = new FundMainEntrysFragment();
                bannerFragment = new NormalBannerFragment();
                newsFragment = new FundMainNewsFragment();


                if (toolbarFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) toolbarFragment).attach(this);
                }
                if (topFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) topFragment).attach(this);
                }
                if (entrysFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) entrysFragment).attach(this);
                }
                if (bannerFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) bannerFragment).attach(this);
                }
                if (newsFragment instanceof BalanceHeaderHost) {
                    newsFragment.attach(this);
                }

                toolbarFragment.setArguments(FundMainToolbarFragment.createArguments(FundMainToolbarFragment.ToolbarStyle.LightGray));
                topFragment.setArguments(FundMainBalanceFragment.createArguments(FundMainBalanceFragment.BalanceMode.Gray));
                entrysFragment.setArguments(FundMainEntrysFragment.createArguments(FundMainEntrysFragment.EntryMode.GrayViewPager));
                bannerFragment.setArguments(NormalBannerFragment.createArguments(NormalBannerFragment.BannerStyle.Layered2));
                newsFragment.setArguments(FundMainNewsFragment.createArguments(FundMainNewsFragment.NewsStyle.RightOf));

                transaction.replace(R.id.toolbar_fragment_containor, toolbarFragment);
                transaction.replace(R.id.top_fragment_containor, topFragment);
                // In style 3 the two containers are swapped: bannerFragment fills the entrys
                // container and entrysFragment fills the banner container.
                transaction.replace(R.id.entrys_fragment_containor, bannerFragment);
                transaction.replace(R.id.banner_fragment_containor, entrysFragment);
                transaction.replace(R.id.news_fragment_containor, newsFragment);
                transaction.commit();
                fragmentManager.executePendingTransactions();
                //修改toolbar颜色
                rootView.findViewById(R.id.toolbar).setBackgroundResource(R.color.gjj_white);

                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //设置statusbar颜色为白色
                    Window window = getActivity().getWindow();
                    try {
                        @SuppressLint("PrivateApi") Method method = Class.forName("android.view.Window").getDeclaredMethod("setStatusBarColor", int.class);
                        method.invoke(window, getResources().getColor(R.color.gjj_white));
                    } catch (Exception e) {
                    }
                }
                rootView.findViewById(R.id.refresh_layout_main).setBackgroundResource(R.color.gjj_white);

                fragmentManager = getChildFragmentManager();
                transaction = fragmentManager.beginTransaction();
                toolbarFragment = new FundMainToolbarFragment();
                topFragment = new NormalBannerFragment();
                entrysFragment = new FundMainEntrysFragment();
                newsFragment = new FundMainNewsFragment();

                if (toolbarFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) toolbarFragment).attach(this);
                }
                if (topFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) topFragment).attach(this);
                }
                if (entrysFragment instanceof BalanceHeaderHost) {
                    ((BalanceHeaderHost) entrysFragment).attach(this);
                }
                if (newsFragment instanceof BalanceHeaderHost) {
                    newsFragment.attach(this);
                }

                toolbarFragment.setArguments(FundMainToolbarFragment.createArguments(FundMainToolbarFragment.ToolbarStyle.LightGray));
                topFragment.setArguments(NormalBannerFragment.createArguments(NormalBannerFragment.BannerStyle.High));
                entrysFragment.setArguments(FundMainEntrysFragment.createArguments(FundMainEntrysFragment.EntryMode.BlueSS));
                newsFragment.setArguments(FundMainNewsFragment.createArguments(FundMainNewsFragment.NewsStyle.RightOfSS));

                transaction.replace(R.id.toolbar_fragment_containor, toolbarFragment);
                transaction.replace(R.id.top_fragment_containor, topFragment);
                transaction.replace(R.id.entrys_fragment_containor, entrysFragment);
                transaction.replace(R.id.news_fragment_containor, newsFragment);
                transaction.commit();
                fragmentManager.executePendingTransactions();
                //重置padding
                tv = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
                actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
                rootView.findViewById(R.id.top_fragment_containor).setPadding(0, actionBarHeight, 0, 0);

                rootView.findViewById(R.id.toolbar).setBackgroundResource(R.color.gjj_white);
                loadDefaultUser();
                break;
        }


        // Must run after the switch, because initViews reads topFragment and newsFragment to wire
        // the pull and stretch clients and to size the scroll limits.
        initViews(rootView);
        if (NetworkUtils.isNetworkAvailable())
            loadUnreadCount();
        // Triggers the first refresh on the layout set up by initViews, so refreshLayout is
        // already assigned at this point.
        refreshLayout.autoRefresh();
        NetEventBus.register(this);
        NetEventBus.init(getContext());

        // The city at creation time becomes the baseline for onLocationReceived. The listener
        // added here is removed in onDestroyView.
        lastCityName = LocationHelper.getCity();
        locationHelper = LocationHelper.getInstance();
        locationHelper.addListener(this);
        locationHelper.register(this);

        return rootView;
    }

    /**
     * Created on the first showCityChangeDialog call and kept for reuse by later calls.
     */
    private AlertDialog cityDialog;
    /** The city the shown dialog offers; its confirm button switches to this one. */
    private SupportCity.ListEntity dialogCity;
    /**
     * Returns the first non-null entry whose city name equals targetCity exactly. It returns null
     * for an empty list, an empty name or no match. Example: a list of entries named A and B with
     * targetCity B returns the second entry.
     */
    private SupportCity.ListEntity findCity(List<SupportCity.ListEntity> lists, String targetCity) {
        if (ListUtils.isEmpty(lists) || StringUtils.isEmpty(targetCity)) {
            return null;
        }

        for (SupportCity.ListEntity entity : lists) {
            if (entity != null && entity.getCcityname().equals(targetCity))
                return entity;
        }

        return null;
    }
    /**
     * Does nothing once the fragment is no longer added. Otherwise it fetches the supported city
     * list and offers a switch only when the located city is on that list. Any other response
     * code, an unparsable list or an unknown city shows nothing.
     */
    private void checkLocatedCity(final String city) {
        if (isAdded()) {
            String url = AppConfig.getInstance().getCityListUrl();
            NetClient.request(getContext(), url, null, new NetCallback() {
                @Override
                public void onResponse(RequestMsg msg) {
                    if (msg.getCode() == 1) {
                        JSONObject json = msg.getResult();
                        json = json.optJSONObject("results");
                        SupportCityList list = JsonUtils.parseObject(json.toString(), SupportCityList.class);
                        if (list == null || list.getList() == null)
                            return;
                        SupportCity.ListEntity targetCity = findCity(list.getList(), city);
                        if (targetCity != null) {
                            showCityChangeDialog(targetCity);
                        }
                    }

                }
            });
        }
    }

    private void showCityChangeDialog(final SupportCity.ListEntity entity) {
        // The dialog and its button listeners are built on the first call and reused. Later calls
        // only update the title, the message and the city that confirm switches to.
        dialogCity = entity;
        if (cityDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the dialogCity field rather than the entity parameter, so confirm
                    // applies the city from the latest call. The code and name are stored before
                    // CityChangeEvent is posted; onCityChangeEvent below answers that event type
                    // with refreshAll.
                    PreferenceUtils.putString("PARAMS_USER_CITYCODE", dialogCity.getCcitycode());
                    PreferenceUtils.putString("PARAMS_USER_CITY", dialogCity.getCcityname());
                    AppEventBus.getInstance().post(new CityChangeEvent(dialogCity));
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the dialog. The stored city and the event bus are left
                    // untouched.
                    cityDialog.cancel();
                }
            });
            builder.setCancelable(true);
            cityDialog = builder.create();
        }
        cityDialog.setTitle("");
        // The title is set empty. The message names the located city and asks whether to switch.
        cityDialog.setMessage("系统到定位您在"+entity.getCcityname() + "，是否切换?");
        cityDialog.show();

    }

    /**
     * On success, marks userDataLoaded and stores the data in EntryNavigator.cache; the data may
     * be null if parsing failed. onFinished needs no work here.
     */
    private void loadDefaultUser() {
        fetchDefaultUser(getContext(), new UserDataCallback() {
            @Override
            public void onSuccess(GjjDefaultUserData data) {
                userDataLoaded = true;
                EntryNavigator.cache = data;
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Static, so callers can use it without this fragment; the toasts use the context passed in.
     * The callback's onFinished runs first on every response, before the code is checked. Code 1
     * parses results into GjjDefaultUserData and calls onSuccess; a missing results key raises
     * JSONException and shows the friendly error toast instead. Code 9009 is silent. Other codes
     * toast the server's desc or, when desc is empty, the friendly error.
     */
    public static void fetchDefaultUser(final Context context, final UserDataCallback callback) {
        NetClient.request(context, AppConfig.getInstance().getUserDataUrl(), null, new NetCallback() {
            @Override
            public void onResponse(RequestMsg msg) {
                if (callback != null)
                    callback.onFinished();
                if (msg.getCode() == 1) {
                    JSONObject json = msg.getResult();
                    if (json != null) {
                        try {
                            json = json.getJSONObject("results");
                            // parseObject may yield null. The account check below skips a null
                            // result, but onSuccess still receives it.
                            GjjDefaultUserData userData = JsonUtils.parseObject(json == null ? "" : json.toString(), GjjDefaultUserData.class);

                            //获取帐户列表成功后需进行帐户类型判断
                            if (AccountListActivity.getDefaultBusinessType(context) == -1 &&
                                    userData != null && userData.getAccountList() != null && userData.getAccountList().size() > 0) {
                                // Reached only when no default business type is stored yet (-1)
                                // and the list holds at least one account. The first account's
                                // type becomes the default, and an existing default is kept.
                                AccountListActivity.setDefaultBusinessType(context, userData.getAccountList().get(0).getBusinessType());
                            }
                            if (null != callback) {
                                callback.onSuccess(userData);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, context.getString(R.string.gjj_friendly_error_toast), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (msg.getCode() != 9009) {
                    if (!TextUtils.isEmpty(msg.getDesc())) {
                        Toast.makeText(context, msg.getDesc(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.gjj_friendly_error_toast), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * A part is refreshable only if it exists and implements ResultHandler. A null slot is never
     * refreshable.
     */
    private boolean isRefreshableFragment(BaseFragment fragment) {
        return fragment != null && fragment instanceof ResultHandler;
    }
    /**
     * True when nothing needs to be waited for: the part is either not refreshable or its data is
     * loaded. Example: a null newsFragment counts as settled, so finishing the top load alone ends
     * the spinner.
     */
    private boolean isSettled(BaseFragment fragment) {
        return !isRefreshableFragment(fragment) ||
                ((ResultHandler) fragment).isDataLoaded();
    }

    /**
     * Target 0 or 2 reloads only the top part, 3 reloads only the news part, and 1 is a full
     * refresh that loads top then news. Target 1 falls back to 3 or 0 when only one part is
     * refreshable. An unusable target ends loading at once through finishLoading(null, target).
     * Loads run on a new thread, and requestedTarget keeps the caller's value for the listeners.
     */
    @Override
    public void refreshData(int target, final boolean clearDataFirst) {
        final int requestedTarget = target;
        // With neither part refreshable there is nothing to load, so the spinner is stopped right
        // away.
        if (!isRefreshableFragment(topFragment) && !isRefreshableFragment(newsFragment)) {
            finishLoading(null, target);
            return;
        }

        if (target == 0 || target == 2) //不能同时刷新两个组件
        {
            if (!isRefreshableFragment(topFragment))
            {
                finishLoading(null, target);
                return;
            }
        } else if (target == 1) //完全刷新
        {
            if (isRefreshableFragment(topFragment) && isRefreshableFragment(newsFragment)) {
                // both parts are refreshable, the target stays 1
            } else if (!isRefreshableFragment(topFragment) && isRefreshableFragment(newsFragment)) {
                // Example: a top slot that is not a ResultHandler, with a refreshable news part,
                // turns a full refresh into a news-only refresh.
                target = 3;
            } else if (isRefreshableFragment(topFragment) && !isRefreshableFragment(newsFragment)) {
                target = 0;
            } else {
                finishLoading(null, target);
                return;
            }
        } else if (target == 3) {
            if (!isRefreshableFragment(newsFragment)) {
                finishLoading(null, target);
                return;
            }
        } else  //其他值无意义
        {
            finishLoading(null, target);
            return;
        }

        // News path: any running news load is cancelled first, whether or not clearDataFirst is
        // set. clearDataFirst only affects the spinner: if the top part is settled the spinner is
        // completed, and it is then started again if it is not already spinning.
        if (target == 3) {
            newsFragment.cancel();
            if (clearDataFirst && isSettled(topFragment)) {
                if (refreshLayout != null)
                    refreshLayout.refreshComplete(null);
            }
            if (refreshLayout != null && !refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(true);
            final int effectiveTarget = target;
            // The result object is created here and handed to the loader thread. loadNewsData
            // reads its value, and finishLoading resets it.
            final BlockingResult<Integer> result = newsFragment.createResult();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadNewsData(effectiveTarget, result, requestedTarget);
                }
            }).start();
        } else {
            // Top path: clearDataFirst cancels the current top load before starting a new one.
            // Without it, a top part still loading blocks the request with a loading message, so a
            // second top load is not started over an unfinished one.
            if (clearDataFirst) {
                ((ResultHandler) topFragment).cancel();
                // The same spinner rule as the news path, mirrored: here the news part must be
                // settled.
                if (isSettled(newsFragment)) {
                    if (refreshLayout != null)
                        refreshLayout.refreshComplete(null);
                }
            } else if (!isSettled(topFragment)) {
                showError(getString(R.string.gjj_data_loading));
                return;
            }

            if (refreshLayout != null && !refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(true);
            final int effectiveTarget = target;
            final BlockingResult<Integer> result = ((ResultHandler) topFragment).createResult();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadPageData(effectiveTarget, result, requestedTarget);
                }
            }).start();
        }

    }

    /**
     * Listeners are appended lazily and duplicates are kept. Nothing in this class removes them.
     */
    @Override
    public void addPageListener(PageListener listener) {
        if (refreshListeners == null) {
            refreshListeners = new ArrayList<>();
        }
        refreshListeners.add(listener);
    }

    /**
     * Uses the same lazy pattern as addPageListener. refreshAll calls these listeners.
     */
    @Override
    public void addDataListener(DataListener listener) {
        if (cityListeners == null) {
            cityListeners = new ArrayList<>();
        }
        cityListeners.add(listener);
    }

    /**
     * Runs on the loader thread. Here "target" is the effective target and "requestedTarget" is
     * the originally requested one (the caller passes them in that order).
     */
    private void loadPageData(int target, BlockingResult<Integer> pageResult, int requestedTarget) {
        if (pageResult != null) {
            int ret;
            // handleResult runs on this loader thread. A NetworkException ends the load without
            // notifying listeners and without chaining to the news part.
            try {
                ((ResultHandler) topFragment).handleResult(pageResult, false);
            } catch (NetworkException e) {
                finishLoading(pageResult, target);
                return;
            }

            // A value of 1 means the top data loaded. Targets 0 and 2 stop here and notify
            // listeners. Target 1 resets the result and posts refreshData(3, false) to load news,
            // so listeners are later told (3, 3) rather than the original 1. Example: a pull gives
            // target 1, the top returns 1, news loads next, and its success calls onPageLoaded(3,
            // 3).
            ret = pageResult.getValue();
            if (ret == 1) {
                if (target == 0) {
                    finishLoading(pageResult, target);
                    if (refreshListeners != null) {
                        // Listeners are called on this loader thread, not on the main thread.
                        for (PageListener listener : refreshListeners) {
                            listener.onPageLoaded(target, requestedTarget);
                        }
                    }
                } else if (target == 2) {
                    finishLoading(pageResult, target);
                    if (refreshListeners != null) {
                        for (PageListener listener : refreshListeners) {
                            listener.onPageLoaded(target, requestedTarget);
                        }
                    }
                } else {
                    // The result is reset before the news load is posted, because this path skips
                    // finishLoading.
                    pageResult.reset();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshData(3, false);
                        }
                    });
                }
            } else {
                // A failed top load in a full refresh still goes on to the news part, unless the
                // value is -1, which ends the whole refresh.
                if (target == 1 && ret != -1) {
                    pageResult.reset();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshData(3, false);
                        }
                    });
                } else {
                    finishLoading(pageResult, target);
                }
            }
        }
    }

    /**
     * Runs on the loader thread. As in loadPageData, "target" is effective and "requestedTarget"
     * is requested. News success and failure both end the refresh; only success notifies the
     * listeners.
     */
    private void loadNewsData(int target, BlockingResult<Integer> newsResult, int requestedTarget) {
        if (newsResult != null) {
            try {
                newsFragment.handleResult(newsResult, false);
            } catch (NetworkException e) {
                finishLoading(newsResult, target);
                return;
            }

            int ret = newsResult.getValue();
            // Success and failure both end loading; only success calls onPageLoaded.
            if (ret == 1) {
                finishLoading(newsResult, target);
                if (refreshListeners != null) {
                    for (PageListener listener : refreshListeners) {
                        listener.onPageLoaded(target, requestedTarget);
                    }
                }
            } else {
                finishLoading(newsResult, target);
            }
        }
    }

    /**
     * Resets the result when one is given. It then completes the spinner on the handler only if
     * the other part is settled: news completion checks the top part, and top completion checks
     * the news part. If the other part is still loading, its own finishLoading stops the spinner
     * later.
     */
    private void finishLoading(BlockingResult<Integer> result, int target) {
        if (result != null) {
            result.reset();
        }

        if (target == 3) {
            if (isSettled(topFragment)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null)
                            refreshLayout.refreshComplete(null);
                    }
                });
            }
        } else {
            if (isSettled(newsFragment)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null)
                            refreshLayout.refreshComplete(null);
                    }
                });
            }
        }
    }

    /**
     * Tells every DataListener first, then reloads only the news part with clearDataFirst set. The
     * top part is not reloaded here.
     */
    public void refreshAll() {
        if (cityListeners != null) {
            for (DataListener listener : cityListeners) {
                listener.onDataChanged();
            }
        }
        refreshData(3, true);
    }

    /**
     * Wires the refresh layouts and scroll effects. It reads topFragment and newsFragment, so
     * onCreateView calls it after the child fragments are committed.
     */
    private void initViews(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.gjj_top_txt));
        toolbar.setTitle("");
        final AppBarLayout appBar = (AppBarLayout) rootView.findViewById(R.id.toolbar_layout);

        refreshLayout = (PullZoomRefreshLayout) rootView.findViewById(R.id.refresh_layout_main);
        final PullStretchLayout stretchLayout = (PullStretchLayout) rootView.findViewById(R.id.gjj_content_scrollview);
        // A pull on the stretch layout does not reload data. It opens PolicyNewsActivity at the
        // news fragment's current page with a bottom-in transition, posted through handler rather
        // than run inside the refresh callback.
        stretchLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(PolicyNewsActivity.newIntent(getContext(), String.valueOf(newsFragment.getPage())));
                        getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                    }
                });
            }
        });

        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        final int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        // The home style and the geometry below are captured once as finals. The listener
        // therefore keeps the content height read now, even if the top content changes size later.
        final int homeStyle = LormevioFund.getHomeStyle();
        final PullContentClient topContent;
        final int fullHeight;
        final int scrollLimit;
        final int threshold;
        // scrollLimit is the top content height minus the action bar height, and threshold is half
        // of it, rounded down. Example: content height 600 px and action bar 168 px give
        // scrollLimit 432 and threshold 216. Without a PullContentClient in the top slot, all
        // three values are 0 and the listener returns early.
        if (this.topFragment != null && topFragment instanceof PullContentClient) {
            topContent = (PullContentClient) this.topFragment;
            fullHeight = topContent.getContentHeight();
            scrollLimit  = fullHeight - actionBarHeight;
            threshold = scrollLimit / 2;
        } else {
            topContent = null;
            fullHeight = 0;
            scrollLimit = 0;
            threshold = 0;
        }

        refreshLayout.setScrollViewListener(new PullStretchLayout.ScrollListener() {
            @Override
            public void onScrolled(View view, int left, int top, int oldLeft, int oldTop, boolean shouldStretch) {
                if (topContent == null)
                    return;
                // Styles 0 and 2 fade the top content and recolor both the status bar and the app
                // bar. Style 3 only raises the app bar at scrollLimit, and styles 1 and 4 only at
                // fullHeight.
                switch (homeStyle) {
                    case 0:
                    case 2:
                        // isDarkStatus guards both branches, so the reflective status bar call
                        // runs only when the threshold is crossed, not on every scroll event.
                        if (top <= threshold) {
                            if (topContent.isDarkStatus()) {
                                topContent.setProgress(0);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    //设置statusbar颜色为天蓝色
                                    Window window = getActivity().getWindow();
                                    try {
                                        @SuppressLint("PrivateApi") Method method = Class.forName("android.view.Window").getDeclaredMethod("setStatusBarColor", int.class);
                                        method.invoke(window, getResources().getColor(R.color.gjj_text_deep_blue));
                                    } catch (Exception e) {
                                    }
                                }
                                topContent.setDarkStatus(false);
                            }
                        } else  {
                            float progress;
                            // Guards the division. When both values are positive, threshold is at
                            // most half of scrollLimit, so scrollLimit - threshold is at least
                            // threshold and above zero. Example with limit 432 and threshold 216:
                            // top 324 gives (324-216)/216 = 0.5, and top 500 is clamped to 216,
                            // giving 1.0.
                            if (threshold <= 0 || scrollLimit <= 0) {
                                progress = 1;
                            } else {
                                progress = top - threshold;
                                progress = progress > (scrollLimit - threshold) ? (scrollLimit - threshold) : progress;
                                progress = progress / (scrollLimit - threshold);
                            }
                            topContent.setProgress(progress);
                            if (!topContent.isDarkStatus()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    try {
                                        //设置statusbar颜色为天蓝色
                                        Window window = getActivity().getWindow();
                                        @SuppressLint("PrivateApi") Method method = Class.forName("android.view.Window").getDeclaredMethod("setStatusBarColor", int.class);
                                        method.invoke(window, getResources().getColor(R.color.gjj_text_blue));
                                    } catch (Exception e) {
                                    }
                                }
                                topContent.setDarkStatus(true);
                            }
                        }

                        // At or past scrollLimit, the app bar turns blue and gets 3 dp of
                        // elevation. Below it, the bar becomes transparent with no elevation.
                        // Elevation needs Lollipop, so older devices only change the color.
                        if (top < scrollLimit) {
                            if (appBarElevated) {
                                appBarElevated = false;
                                appBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gjj_transparent));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    appBar.setElevation(0);
                                }
                            }
                        } else {
                            if (!appBarElevated) {
                                appBarElevated = true;
                                appBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gjj_text_blue));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    appBar.setElevation(PreferenceUtils.dip2px(getContext(), 3.0F));
                                }
                            }
                        }

                        break;

                    case 3:
                        if (top < scrollLimit) {
                            if (appBarElevated) {
                                appBarElevated = false;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    appBar.setElevation(0);
                                }
                            }
                        } else {
                            if (!appBarElevated) {
                                appBarElevated = true;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    appBar.setElevation(PreferenceUtils.dip2px(getContext(), 3.0F));
                                }
                            }
                        }
                        break;

                    case 1:
                    case 4:
                        // Styles 1 and 4 compare against the full content height instead of
                        // scrollLimit, so elevation appears one action bar height further down
                        // than in style 3.
                        if (top < fullHeight) {
                            if (appBarElevated) {
                                appBarElevated = false;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    appBar.setElevation(0);
                                }
                            }
                        } else {
                            if (!appBarElevated) {
                                appBarElevated = true;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    appBar.setElevation(PreferenceUtils.dip2px(getContext(), 3.0F));
                                }
                            }
                        }
                        break;
                }
            }
        });
        // The circular progress bar is added in code, centered horizontally 220 dp from the top of
        // the main layout, then handed to refreshLayout.
        RelativeLayout mainLayout = (RelativeLayout) rootView.findViewById(R.id.gjj_main_layout);
        CircleProgressBar circleProgress = new CircleProgressBar(getContext());
        mainLayout.addView(circleProgress);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) circleProgress.getLayoutParams();
        // The cast works because addView into the RelativeLayout just gave the bar RelativeLayout
        // params.
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, PreferenceUtils.dip2px(getContext(), 220.0F), 0, 0);
        circleProgress.setLayoutParams(params);
        refreshLayout.setCircleProgressBar(circleProgress);

        refreshLayout.setPullZoomFooterEvent(stretchLayout);
        // A pull on the main layout requests a full refresh (target 1) without clearing data. A
        // pull while the top part is still loading therefore shows the loading message instead.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(1, false);
            }
        });

        // The top content becomes the zoom target. The news fragment becomes the stretch client
        // only if it implements StretchContentClient; otherwise the client is set to null.
        if (topFragment != null && topFragment instanceof PullContentClient) {
            refreshLayout.setPullZoomContentClient((PullContentClient) topFragment);
        }

        if (newsFragment != null && newsFragment instanceof StretchContentClient) {
            stretchLayout.setPullStretchContentClient(newsFragment);
        } else {
            stretchLayout.setPullStretchContentClient(null);
        }
    }

    /**
     * Shows an update prompt for the model loaded by loadUpdateInfo, using the inherited context
     * field. updateModel stays null until handleUpgradeInfo has run once.
     */
    @Override
    public void onResume() {
        super.onResume();
        UpdateHelper.showUpdate(context, updateModel);
    }

    /**
     * Cancels any running top and news loads and releases banner resources in whichever slots hold
     * a BannerContent. It then drops the NetEventBus registration and the location listener added
     * in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isRefreshableFragment(topFragment)) {
            ((ResultHandler) topFragment).cancel();
        }
        if (isRefreshableFragment(newsFragment)) {
            newsFragment.cancel();
        }
        if (bannerFragment != null && bannerFragment instanceof BannerContent) {
            ((BannerContent) bannerFragment).release();
        }
        if (topFragment != null && topFragment instanceof BannerContent) {
            ((BannerContent) topFragment).release();
        }
        NetEventBus.unregister(this);
        locationHelper.removeListener(this);
    }

    /**
     * Stores the chat URL and reloads cached update info. It records the online service type only
     * for values 0 or 1. It then applies the entry, banner and advertising lists whose server
     * version is newer than the cached one.
     */
    @Override
    public void handleUpgradeInfo(UpgradInfo upgradeInfo) {
        CyPushService.setChatUrl(getContext(),upgradeInfo.mChatUrl);
        loadUpdateInfo();
        if (upgradeInfo.getmMsgControl() == 0 || upgradeInfo.getmMsgControl() == 1)
            PreferenceUtils.putString("ONLINE_SERVICE_TYPE", String.valueOf(upgradeInfo.getmMsgControl()));
        // Entry and banner versions are cached per home style, and a missing cache counts as -1,
        // so any server version of 0 or more is applied. Example: a cached "3" with server version
        // 4 pushes the new list to the entries fragment and stores "4" with the raw list; server
        // version 3 changes nothing.
        int entryVersion = -1;
        String cacheEntryVersion = PreferenceUtils.getString("ENTRY_VERSION_" + LormevioFund.getHomeStyle());
        if (!TextUtils.isEmpty(cacheEntryVersion)) {
            entryVersion = Integer.parseInt(cacheEntryVersion);
        }
        if (upgradeInfo.getmEntryVersion() > entryVersion) {
            List<GjjHomeEntryItemData> dataList = JsonUtils.parseList(upgradeInfo.getmEntryList(), GjjHomeEntryItemData.class);
            if (entrysFragment != null && entrysFragment instanceof EntryListCallback) {
                ((EntryListCallback) entrysFragment).setEntries(dataList);
            }

            PreferenceUtils.putString("ENTRY_VERSION_" + LormevioFund.getHomeStyle(), upgradeInfo.getmEntryVersion() + "");
            PreferenceUtils.putString("ENTRY_LIST_" + LormevioFund.getHomeStyle(), upgradeInfo.getmEntryList());
        }

        int bannerVersion = -1;
        String cacheBannerVersion = PreferenceUtils.getString("BANNER_VERSION_" + LormevioFund.getHomeStyle());
        if (!TextUtils.isEmpty(cacheBannerVersion)) {
            bannerVersion = Integer.parseInt(cacheBannerVersion);
        }
        // Banners go to both the banner slot and the top slot, so a BannerContent in either slot
        // receives them.
        if (upgradeInfo.getmBannerVersion() > bannerVersion) {
            List<GjjHomeEntryItemData> bannerList = JsonUtils.parseList(upgradeInfo.getmBannerList(), GjjHomeEntryItemData.class);
            if (bannerFragment != null && bannerFragment instanceof BannerContent) {
                ((BannerContent) bannerFragment).setBanners(bannerList);
            }
            if (topFragment != null && topFragment instanceof BannerContent) {
                ((BannerContent) topFragment).setBanners(bannerList);
            }

            PreferenceUtils.putString("BANNER_VERSION_" + LormevioFund.getHomeStyle(), upgradeInfo.getmBannerVersion() + "");
            PreferenceUtils.putString("BANNER_LIST_" + LormevioFund.getHomeStyle(), upgradeInfo.getmBannerList());
        }
        //广告
        int advertisingVersion = -1;
        // Advertising versions are cached globally, not per home style.
        String cacheAdvertisingVersion = PreferenceUtils.getString("ADVERTISING_VERSION");
        if (!TextUtils.isEmpty(cacheAdvertisingVersion)) {
            advertisingVersion = Integer.parseInt(cacheAdvertisingVersion);
        }
        if (upgradeInfo.getmAdvertisingVersion() > advertisingVersion) {
            List<GjjHomeEntryItemData> advertisingList = JsonUtils.parseList(upgradeInfo.getmAdvertisingList(), GjjHomeEntryItemData.class);
            // The popup is considered only when the advertising version is newer, the list is
            // non-empty and the display flag is 1. A preference keyed by version and display flag
            // marks it as shown, so each version and flag pair pops up at most once.
            if (toolbarFragment != null && toolbarFragment instanceof AdvertisingHost) {
                ((AdvertisingHost) toolbarFragment).setAdvertising(advertisingList);
            }
            // 是否弹出该广告图片弹层 1 为是 0为否
            if(advertisingList!=null&&advertisingList.size()>0 && !"true".equals(PreferenceUtils.getString("IS_FIRST_ADVERTISING_DISPLAY_CACHED_" + upgradeInfo.getmAdvertisingVersion()+"_"+ upgradeInfo.getmAdvertisingDisplay())) && upgradeInfo.getmAdvertisingDisplay()==1){
                if (toolbarFragment != null && toolbarFragment instanceof AdvertisingHost) {
                    ((AdvertisingHost) toolbarFragment).show();
                }
                // The shown marker is written even when the toolbar slot is not an
                // AdvertisingHost, so the popup is not retried for that version and flag.
                PreferenceUtils.putString("IS_FIRST_ADVERTISING_DISPLAY_CACHED_" + upgradeInfo.getmAdvertisingVersion()+"_"+ upgradeInfo.getmAdvertisingDisplay(), "true");
            }
            // The version, display flag and raw list are cached whether or not the popup was
            // shown.
            PreferenceUtils.putString("ADVERTISING_VERSION", upgradeInfo.getmAdvertisingVersion() + "");
            PreferenceUtils.putString("ADVERTISING_DISPLAY", upgradeInfo.getmAdvertisingDisplay() + "");
            PreferenceUtils.putString("ADVERTISING_LIST",upgradeInfo.getmAdvertisingList());
        }
    }

    /**
     * onFinished fires for every response, before it is examined. onSuccess fires only for code 1
     * with a results object, and its data can be null.
     */
    public interface UserDataCallback {
        void onFinished();

        void onSuccess(GjjDefaultUserData data);
    }

    /**
     * Non-static, so it can call refreshAll on this fragment. The weak context reference lets it
     * drop messages once that context is gone. Message 0 triggers refreshAll; other codes are
     * ignored.
     */
    private class MainHandler extends Handler {
        WeakReference<Context> contextRef;
        public MainHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextRef.get() == null)
                return;

            switch (msg.what) {
                case 0: // refresh all fragments
                    refreshAll();
                    break;
            }
        }
    }

    /**
     * Posts an UnreadCountEvent only for a positive unreadCnt. A zero or missing count posts
     * nothing, so a count posted earlier is not cleared by this method.
     */
    private void loadUnreadCount() {
        String url = AppConfig.getInstance().getUnreadUrl();
        NetClient.request(getContext(), url, null, new NetCallback() {
            @Override
            public void onResponse(RequestMsg msg) {
                // Needs both code 1 and a non-null result. A missing results object is skipped
                // quietly.
                if (msg.getCode() == 1 && msg.getResult() != null) {
                    JSONObject jUnread = msg.getResult().optJSONObject("results");
                    if (jUnread != null) {
                        int cnt = jUnread.optInt("unreadCnt", 0);
                        if (cnt > 0) {
                            AppEventBus.getInstance().post(new UnreadCountEvent(cnt));
                        }
                    }
                }
            }
        });
    }

    private UpdateModel updateModel;
    /**
     * Reads the cached update model from LocalCache and checks it. onResume later passes the same
     * model to showUpdate.
     */
    private void loadUpdateInfo() {
        updateModel = LocalCache.get("APP_UPDATE_INFO", UpdateModel.class);
        UpdateHelper.checkUpdate(context, updateModel);
    }

    /**
     * Home refresh and login events reload only the top part, cancelling any top load in progress.
     */
    @com.squareup.otto.Subscribe
    public void onHomeRefreshEvent(HomeRefreshEvent event) {
        refreshData(0, true);
    }

    @com.squareup.otto.Subscribe
    public void onGjjLoginSuccessEvent(GjjLoginEvent event) {
        refreshData(0, true);
    }

    @com.squareup.otto.Subscribe
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        refreshData(0, true);
        // A general login also reloads the default user and the unread count on top of the
        // top-part refresh.
        loadDefaultUser();
        loadUnreadCount();
    }

    /**
     * Waits 2000 ms on handler before reloading the top part, clearing it first.
     */
    @com.squareup.otto.Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData(0, true);
            }
        }, 2000);
    }

    /**
     * Also fired by this fragment's own city dialog. It notifies the data listeners and reloads
     * the news part.
     */
    @com.squareup.otto.Subscribe
    public void onCityChangeEvent(CityChangeEvent event) {
        refreshAll();
    }


    @Override
    public void onLocationReceived(com.baidu.location.BDLocation location, boolean succeed) {
        // Acts only on a successful fix whose city differs both from the city at view creation and
        // from the stored city name. Only then is the supported city list checked, which may show
        // the switch dialog.
        if (succeed && !lastCityName.equals(location.getCity())) { //locate succeed and city has changed this time
            String preLocatedCity = PreferenceUtils.getCityName();
            if (!preLocatedCity.equals(location.getCity())) {
                checkLocatedCity(location.getCity());
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Granting the location request starts the location helper. Other request codes are
        // ignored.
        if (requestCode == LocationPermissionManager.REQUEST_LOCATION) { //user granted location permission, start location service
            locationHelper.start();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denied location request opens a dialog asking the user to turn on location in
        // settings.
        if (requestCode == LocationPermissionManager.REQUEST_LOCATION) { //user denied location permission, ask to enable it in settings
            PermissionHelper.showSettingsDialog(getActivity(), "请到设置中打开定位权限", R.string.confirm,R.string.cancel, null, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the raw result to PermissionHelper, with this fragment as its PermissionCallbacks.
        PermissionHelper.dispatchResult(this, requestCode, permissions, grantResults);
    }


}
