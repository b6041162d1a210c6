/*
 * Shows the logged-in user's fund accounts as swipeable balance pages in a header pager, with a
 * dot indicator and a fading scrim, and keeps the chosen page in preferences. On view creation it
 * reads the display mode from its arguments, binds the views and renders the user data cached in
 * preferences, or a single placeholder page. A refresh caller gets a BlockingResult from
 * createResult and passes it to handleResult. The network callback parses the response, updates
 * the cache, shared flags and pages, and stores the response code in that result, which a
 * non-header refresh waits for. refreshAccounts rebuilds the pages, dots and starting position,
 * and onPageSelected writes the selection back so the next rebuild reopens the same page.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormevio.adapter.BalancePagerAdapter;
import com.lormevio.busevents.LogOutEvent;
import com.lormevio.busevents.NotificationEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundgz.R;
import com.lormevio.utils.AppConfig;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.IntParser;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.LocalCache;
import com.lormevio.utils.LoginDialogs;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.nets.BlockingResult;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.lormevio.nets.NetworkException;
import com.lormevio.nets.ResultHandler;
import com.lormevio.ui.PullRefreshLayout;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.youyu.yystat.StatAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FundMainBalanceFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        BalancePagerAdapter.PageListener, BalanceHeaderHost
        , ResultHandler, PullRefreshLayout.PullContentClient {

    /**
     * Static handler bound to the main looper and shared by all instances, for posting work onto
     * the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Last parsed user data; null makes refreshAccounts render the single placeholder page.
     */
    private GjjDefaultUserData userData;

    private ViewPager topViewPager;
    private RelativeLayout topBgLayout;
    private BalancePagerAdapter adapter;
    private LinearLayout dotsContainer;
    private View scrimView;
    /**
     * Dark-status flag for the header host; it is only stored and reported here, while the scrim
     * itself follows setProgress.
     */
    private boolean scrimShown = false;
    private BalanceMode mode = BalanceMode.Default;
    private ScrollListener scrollListener;

    /**
     * Result handed out by createResult for the refresh in flight; it becomes null once that
     * response arrives or it is cancelled, and isDataLoaded reads null as loaded.
     */
    private BlockingResult<Integer> pendingResult;

    @Override
    public Object handleResult(BlockingResult result, boolean headerRefresh) throws NetworkException {
        // Delegates to the public overload, so a header refresh returns 0 at once and any other
        // refresh blocks until the response code is set.
        return requestUserData(result, headerRefresh);
    }

    @Override
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        if (this.scrollListener != null) {
            this.scrollListener.setStateCallback(new ScrollListener.Callback() {
                @Override
                public void onStateChanged(int newState, int oldState) {
                    if (newState == oldState && newState == 2) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            });
        }
    }

    public enum BalanceMode implements Serializable {
        Default, Wave, Gray
    }

    /**
     * Stores the mode under the key onCreateView reads back; a fragment created without these
     * arguments stays in Default mode.
     */
    public static Bundle createArguments(BalanceMode mode) {
        Bundle args = new Bundle();
        args.putSerializable("PARAM_MAIN_BALANCE_MODE", mode);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            Serializable mode = getArguments().getSerializable("PARAM_MAIN_BALANCE_MODE");
            if (mode != null) {
                this.mode = (BalanceMode) mode;
            }
        }
        // Views are bound before the cache is loaded because loadCachedData ends in
        // refreshAccounts, which needs the adapter, pager and dot container to exist.
        View rootView = inflater.inflate(R.layout.fragment_fund_main_balance, container, false);
        bindViews(rootView);
        loadCachedData();
        return rootView;
    }

    private void bindViews(View rootView) {
        topBgLayout = (RelativeLayout) rootView.findViewById(R.id.gjj_top_bg);
        topViewPager = (ViewPager) rootView.findViewById(R.id.gjj_top_content);
        topViewPager.addOnPageChangeListener(this);
        // Keeps up to six pages on each side of the current one alive, so swiping among a handful
        // of accounts does not re-create page views.
        topViewPager.setOffscreenPageLimit(6);
        scrimView = rootView.findViewById(R.id.gjj_content_scrim);

        dotsContainer = (LinearLayout) rootView.findViewById(R.id.gjj_top_banner_dots);
        adapter = new BalancePagerAdapter(getActivity().getLayoutInflater(), mode);
        adapter.setPageListener(this);
        topViewPager.setAdapter(adapter);

        // The header height comes from a width figure: computeBannerWidth gives 54% of the screen
        // width, so a 1080 px wide screen gets a 583 px tall background and pager.
        int width = computeBannerWidth(getActivity());
        setTopHeight(width);
        // Default mode keeps the background defined in the layout; only Wave and Gray replace it.
        if (mode == BalanceMode.Wave) {
            topBgLayout.setBackgroundResource(R.drawable.gjj_top_bg_2);
        } else if (mode == BalanceMode.Gray) {
            topBgLayout.setBackgroundResource(R.color.gjj_white);
        }
    }

    public static void saveDefaultSelection(Context context, String caccount, int businessType, int balanceType) {
        // Stores "caccount_businessType_balanceType" under a key suffixed with the local mobile
        // number, so each number keeps its own choice; account A1 with business type 2 and balance
        // type 3 is stored as "A1_2_3".
        PreferenceUtils.putString("LOCAL_USER_DEFAULT_SELECTED_ITEM_KEY_"
                + UserInfoActivity.getLocalMobileNo(context), caccount + "_" + String.valueOf(businessType) +
                "_" + String.valueOf(balanceType));
    }

    public static boolean isDefaultSelection(Context context, String caccount, int businessType, int balanceType) {
        String defaultItem = PreferenceUtils.getString("LOCAL_USER_DEFAULT_SELECTED_ITEM_KEY_"
                + UserInfoActivity.getLocalMobileNo(context));
        String dataSelectItem = caccount + "_" + String.valueOf(businessType) + "_" + String.valueOf(balanceType);
        // Exact string comparison of all three parts; String.equals returns false when the stored
        // value is null.
        return dataSelectItem.equals(defaultItem);
    }

    public static int getDefaultSelection(Context context) {
        String defaultItem = PreferenceUtils.getString("LOCAL_USER_DEFAULT_SELECTED_ITEM_KEY_"
                + UserInfoActivity.getLocalMobileNo(context));
        // Only the middle part, the business type, is returned, so "A1_2_3" gives 2. After a reset
        // the value is "_-1_-1", which splits into three parts and yields -1, as does a value with
        // fewer than three parts or an unparsable middle part.
        String[] defaultArr = defaultItem.split("_");
        if (defaultArr != null && defaultArr.length >= 3) {
            return IntParser.parseIntOrDefault(defaultArr[1], -1);
        }
        return -1;
    }

    private void requestUserData(final BlockingResult<Integer> result) {
        String url = AppConfig.getInstance().getUserDataUrl();
        // Starts the request without waiting; the callback below fills result and rebuilds the
        // pages.
        NetClient.request(getContext(), url, null, new NetCallback() {
            @Override
            public void onResponse(RequestMsg msg) {
                // A cancelled result is dropped entirely, so neither the code nor the data of that
                // response is applied.
                if (result.isCancelled()) {
                    return;
                }
                // Clears the pending slot only if it still holds this result, since a later
                // createResult call may have replaced it.
                if (pendingResult == result) {
                    pendingResult = null;
                }
                // The code is stored before the body is handled, so a thread waiting in the
                // blocking overload can resume while the pages are still being rebuilt.
                result.setResult(msg.getCode());
                if (msg.getCode() == 1) {
                    JSONObject json = msg.getResult();
                    if (json != null) {
                        try {
                            // getJSONObject throws when "results" is missing, which lands in the
                            // catch below and shows the generic error toast.
                            JSONObject results = json.getJSONObject("results");
                            String dataStr = results == null ? "" : results.toString();
                            userData = JsonUtils.parseObject(dataStr, GjjDefaultUserData.class);
                            saveUserDataCache(dataStr);
                            // Seeds the default business type from the first account only when
                            // none is stored yet (-1), so refreshAccounts has a type to select on
                            // first load.
                            if (AccountListActivity.getDefaultBusinessType(getContext()) == -1 && userData != null
                                    && userData.getAccountList() != null
                                    && userData.getAccountList().size() > 0) {
                                AccountListActivity.setDefaultBusinessType(getContext(),
                                        userData.getAccountList().get(0).getBusinessType());
                            }
                            // Network data rebuilds the pages with delay true, while cache loads
                            // and logouts pass false.
                            refreshAccounts(true);
                            FundMainFragment.userDataLoaded = true;
                            EntryNavigator.cache = userData;
                            // The home shell's refresh dialog reads the accounts from this key.
                            if (userData != null && ListUtils.isNotEmpty(userData.getAccountList())) {
                                LocalCache.put("ACCOUNT_INFO", JsonUtils.toJson(userData.getAccountList()));
                            } else {
                                LocalCache.remove("ACCOUNT_INFO");
                            }
                            // Posted last, after the shared loaded flag, the navigator cache and
                            // the stored account list are all updated.
                            AppEventBus.getInstance().post(new NotificationEvent());
                        } catch (JSONException e) {
                            showError(getString(R.string.gjj_friendly_error_toast));
                        }
                    }
                } else if (msg.getCode() == 9009) {
                    // Code 9009 clears the in-memory data and shows the placeholder page, but
                    // leaves the preference cache as it is.
                    userData = null;
                    refreshAccounts(false);
                } else {
                    // Shows the server's description, with the resource string passed as a
                    // fallback.
                    showError(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    @Override
    public void onAccountClick(GjjDefaultUserData.AccountInfoEntity account) {
        // A missing access token takes priority over every page type, so the login dialog opens
        // even from the placeholder page.
        if (TextUtils.isEmpty(PreferenceUtils.getString("accessToken"))) {
            showError(R.string.not_login_notice);
            LoginDialogs.showLoginDialog(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, null, null, false);
            MobclickAgent.onEvent(getContext(), "Home_login_verify");
            StatAgent.onEvent(getContext(), "Home_login_verify", null);
        } else if (account.getType() == -1 && !FundMainFragment.userDataLoaded) {
            // The placeholder page (type -1) tapped before any response has loaded asks the scroll
            // listener for state 2 instead of opening a screen.
            scrollListener.setState(2, false);
        } else if (account.getType() == -1) {
            // Launch type 3 opens the add-account screen with 1 as its last argument; every other
            // launch type passes 0.
            if (LormevioFund.getLaunchType() == 3) {
                startActivity(AddAccountActivity.createIntent(getContext(), PreferenceUtils.getCityCode(), 1));
            } else {
                startActivity(AddAccountActivity.createIntent(getContext(), PreferenceUtils.getCityCode(), 0));
            }
            MobclickAgent.onEvent(getContext(), "Home_account_Binding");
            StatAgent.onEvent(getContext(), "Home_account_Binding", null);
        } else {
            // Any real balance page opens the query screen for its account, address code and
            // business type.
            startActivity(GjjQueryActivity.createIntent(getContext(), account.getCaccount(), account.getCaddressCode(), account.getBusinessType()));
            MobclickAgent.onEvent(getContext(), "Home_account_detail");
            StatAgent.onEvent(getContext(), "Home_account_detail", null);
        }
    }

    @Override
    public boolean isDarkStatus() {
        return scrimShown;
    }

    @Override
    public void setDarkStatus(boolean shown) {
        scrimShown = shown;
    }

    @Override
    public void setProgress(float progress) {
        // Progress is used directly as alpha, from 0 (transparent) to 1 (opaque); before the views
        // are bound the call has no effect.
        if (scrimView != null) {
            scrimView.setAlpha(progress);
        }
    }

    private void refreshAccounts(boolean delay) {
        int currPos = 0;
        List<GjjDefaultUserData.AccountInfoEntity> newList = new ArrayList<GjjDefaultUserData.AccountInfoEntity>();
        // Each balance entry becomes its own page: account A of business type 1 with balances of
        // types 1 and 2, followed by account B of business type 2 with no balances, gives the
        // pages A/1, A/2 and B/2.
        if (userData != null && userData.getAccountList() != null && userData.getAccountList().size() > 0) {
            for (GjjDefaultUserData.AccountInfoEntity account : userData.getAccountList()) {
                if (account.getBalList() != null && account.getBalList().size() > 0) {
                    for (GjjDefaultUserData.UserBalanceEntity balance : account.getBalList()) {
                        // A fresh entity per balance lets each page carry its own balance type and
                        // amount while sharing the account's other fields.
                        GjjDefaultUserData.AccountInfoEntity newAccount = new GjjDefaultUserData.AccountInfoEntity();
                        newAccount.setUpdateddays(account.getUpdateddays());
                        newAccount.setCrealName(account.getCrealName());
                        newAccount.setCaddressName(account.getCaddressName());
                        newAccount.setUpdatedate(account.getUpdatedate());
                        newAccount.setBusinessType(account.getBusinessType());
                        newAccount.setCaccount(account.getCaccount());
                        newAccount.setCaddressCode(account.getCaddressCode());
                        newAccount.setType(balance.getType());
                        newAccount.setCbalance(balance.getCbalance());
                        newList.add(newAccount);
                    }
                } else {
                    // An account without balances is reused as its own page and changed in place:
                    // its type becomes its business type and its balance an empty string.
                    account.setType(account.getBusinessType());
                    account.setCbalance("");
                    newList.add(account);
                }
            }
            int size = newList.size();
            if (size < 2) {
                //hide dots
                dotsContainer.setVisibility(View.GONE);
            } else {
                dotsContainer.setVisibility(View.VISIBLE);
                // Dots are reused: extra ones are removed from the front and missing ones
                // appended, so the count matches the page count.
                if (dotsContainer.getChildCount() > size) {
                    while (dotsContainer.getChildCount() > size) {
                        dotsContainer.removeViewAt(0);
                    }
                } else if (dotsContainer.getChildCount() < size) {
                    float density = getResources().getDisplayMetrics().density;
                    // Sizes are in dp, so on a density-3 screen each dot is 18 px square with a 36
                    // px left margin.
                    int dotSize = (int) (density * 6);
                    int dotMargin = (int) (density * 12);
                    while (dotsContainer.getChildCount() < size) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
                        params.leftMargin = dotMargin;
                        dotsContainer.addView(new View(getContext()), params);
                    }
                }
            }
            // Read before the adapter is given the new list, so it can be compared with the new
            // position below.
            int lastPos = topViewPager.getCurrentItem();
            int defaultBusinessType = AccountListActivity.getDefaultBusinessType(getContext());
            int defaultSelection = getDefaultSelection(getContext());
            for (currPos = 0; currPos < newList.size(); currPos++) {
                GjjDefaultUserData.AccountInfoEntity info = newList.get(currPos);

                // When the saved selection's business type matches the default business type, the
                // exact saved page is sought; otherwise the first page of the default business
                // type wins. With the pages above, saved "A_1_2" and default type 1, the search
                // stops at index 1.
                if (defaultSelection == defaultBusinessType) {
                    if (isDefaultSelection(getContext(), info.getCaccount(),
                            info.getBusinessType(), info.getType())) {
                        break;
                    }
                } else {
                    if (info.getBusinessType() == defaultBusinessType) {
                        break;
                    }
                }
            }
            // Nothing matched: fall back to the first page of the default business type while the
            // saved page was being sought, otherwise to the first page.
            if (currPos == newList.size()) {
                if (defaultSelection == defaultBusinessType) {
                    for (currPos = 0; currPos < newList.size(); currPos++) {
                        GjjDefaultUserData.AccountInfoEntity info = newList.get(currPos);
                        if (info.getBusinessType() == defaultBusinessType) {
                            break;
                        }
                    }

                    if (currPos == newList.size()) {
                        currPos = 0;
                    }
                } else {
                    currPos = 0;
                }
            }
            adapter.setAccounts(newList, delay, currPos);
            updateDots(currPos);
            topViewPager.setCurrentItem(currPos);
            // The pager reports a selection only when the item changes, so an unchanged position
            // is handled here to refresh the dots and save the selection.
            if (lastPos == currPos) {
                onPageSelected(currPos);
            }
        } else {
            // No accounts: a single placeholder page of type -1, which onAccountClick treats as
            // the entry to add an account.
            GjjDefaultUserData.AccountInfoEntity account = new GjjDefaultUserData.AccountInfoEntity();
            account.setType(-1);
            newList = new ArrayList<GjjDefaultUserData.AccountInfoEntity>();
            newList.add(account);
            adapter.setAccounts(newList, delay, currPos);
            //hide dots
            dotsContainer.setVisibility(View.GONE);
            // Resets the saved selection to "_-1_-1" and the default business type to 0.
            saveDefaultSelection(getContext(), "", -1, -1);
            AccountListActivity.setDefaultBusinessType(getContext(), 0);
        }
    }

    /**
     * Marks the dot at currentPos as selected and all others as idle; Gray mode uses its own pair
     * of grey drawables.
     */
    private void updateDots(int currentPos) {
        int size = dotsContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            View child = dotsContainer.getChildAt(i);
            if (mode != BalanceMode.Gray) {
                child.setBackgroundResource(i == currentPos ? R.drawable.gjj_circle_dot_white_2
                        : R.drawable.gjj_circle_dot_grey_2);
            } else {
                child.setBackgroundResource(i == currentPos ? R.drawable.gjj_circle_dot_gray_3
                        : R.drawable.gjj_circle_dot_gray_4);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each page change is saved as the default selection and default business type, which the
        // next refreshAccounts uses to reopen this page.
        updateDots(position);
        GjjDefaultUserData.AccountInfoEntity info = adapter.getAccounts().get(position);
        saveDefaultSelection(getContext(), info.getCaccount(), info.getBusinessType(), info.getType());
        AccountListActivity.setDefaultBusinessType(getContext(), info.getBusinessType());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void saveUserDataCache(String json) {
        // Only a successful parse is written, so an unparsable body keeps the previous cache.
        if (userData != null) {
            PreferenceUtils.putString("LOCAL_USER_DEFAULT_DATA_KEY", json);
        }
    }

    private void loadCachedData() {
        // Cached data is shown only while logged in; otherwise, or when the cache is empty,
        // userData keeps its current value, which is null on first creation, giving the
        // placeholder page.
        if (PreferenceUtils.isLoggedIn(getContext())) {
            String cached = PreferenceUtils.getString("LOCAL_USER_DEFAULT_DATA_KEY");
            if (!TextUtils.isEmpty(cached)) {
                userData = JsonUtils.parseObject(cached, GjjDefaultUserData.class);
            }
        }
        refreshAccounts(false);
    }

    @Subscribe
    public void onLoginOutEvent(LogOutEvent event) {
        userData = null;
        clearUserData();
    }

    private void clearUserData() {
        userData = null;
        // An empty string is what loadCachedData treats as no cache.
        PreferenceUtils.putString("LOCAL_USER_DEFAULT_DATA_KEY", "");
        refreshAccounts(false);
    }

    @Override
    public void cancel() {
        // Cancelling empties the slot, so isDataLoaded reports true and the callback ignores the
        // late response.
        if (pendingResult != null) {
            pendingResult.cancel();
            pendingResult = null;
        }
    }

    @Override
    public BlockingResult<Integer> createResult() {
        // Replaces any earlier pending result without cancelling it; that result's callback still
        // runs but no longer clears the slot.
        pendingResult = new BlockingResult<Integer>();
        return pendingResult;
    }

    @Override
    public boolean isDataLoaded() {
        return pendingResult == null ? true : pendingResult.isCancelled();
    }

    /**
     * With isHeaderRefresh false, the calling thread waits on the monitor of result until it holds
     * a value or is cancelled. An interrupt or a cancelled result is turned into NetworkException.
     * A header refresh starts the same request but returns 0 at once without waiting.
     */
    public Integer requestUserData(BlockingResult<Integer> result, boolean isHeaderRefresh) throws NetworkException {
        // 0 is what a header refresh returns, since it never waits for the code.
        Integer userCode = 0;
        if (!isHeaderRefresh) {
            requestUserData(result);
            synchronized (result) {
                try {
                    // Checked before each wait and after each wake, so a value that is already set
                    // skips the wait and a spurious wake-up waits again.
                    while (result.getValue() == null && !result.isCancelled()) {
                        result.wait();
                    }
                } catch (InterruptedException e) {
                    throw new NetworkException();
                }
            }
            // A cancel that ended the wait is reported as a network failure rather than as a code.
            if (result.isCancelled()) {
                throw new NetworkException();
            }
            userCode = result.getValue();
        } else {
            requestUserData(result);
        }
        return userCode;
    }

    @Override
    public int getContentHeight() {
        // The content height equals the banner figure, 54% of the screen width, the same value
        // bindViews gives the header.
        return computeBannerWidth(getActivity());
    }

    @Override
    public int getTopHeight() {
        return topBgLayout.getLayoutParams().height;
    }

    @Override
    public int getTopWidth() {
        return topBgLayout.getLayoutParams().width;
    }

    @Override
    public void setTopHeight(int height) {
        // Background and pager get the same height, so the pages always span the background.
        ViewGroup.LayoutParams bgLayoutParam = topBgLayout.getLayoutParams();
        bgLayoutParam.height = height;
        topBgLayout.setLayoutParams(bgLayoutParam);

        ViewGroup.LayoutParams vpLayoutParam = topViewPager.getLayoutParams();
        vpLayoutParam.height = height;
        topViewPager.setLayoutParams(vpLayoutParam);
    }

    @Override
    public void setTopWidth(int width) {
        // Only the background's width changes; the pager keeps its own.
        ViewGroup.LayoutParams bgLayoutParam = topBgLayout.getLayoutParams();
        bgLayoutParam.width = width;
        topBgLayout.setLayoutParams(bgLayoutParam);
    }

    @Override
    public void setTopMargins(int left, int top, int right, int bottom) {
        // The cast requires the background's parent to be a FrameLayout; under any other parent
        // this line throws ClassCastException.
        FrameLayout.LayoutParams bgLayoutParam = (FrameLayout.LayoutParams) topBgLayout.getLayoutParams();
        bgLayoutParam.setMargins(left, top, right, bottom);
        topBgLayout.setLayoutParams(bgLayoutParam);
    }

    public static int computeBannerWidth(Activity activity) {
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The cast truncates toward zero, so a 1080 px wide screen gives 583 rather than 583.2.
        return (int) (metrics.widthPixels * 0.54);
    }

}
