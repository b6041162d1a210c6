/*
 * Tests FundMainFragment hosted in a plain FragmentActivity, with the HOME_STYLE preference
 * choosing which child fragments fill its containers, the city preset to 110100, and a BackendStub
 * serving balances, news, entries and upgrade data. setUp clears app-wide state by reflection: the
 * NetEventBus listener list and the LocationHelper instance, and it also resets LocationClient's
 * city. open destroys any earlier host, writes the style, and commits a new fragment with
 * commitNow, so its children and views exist when it returns. Helpers look up child fragments by
 * container id and count pager pages and news rows. entries builds cached entry JSON, and the
 * waits use ServiceFragmentTest.await.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.lormevio.fundgz.R;
import com.lormevio.nets.BlockingResult;
import com.lormevio.nets.LocationHelper;
import com.lormevio.nets.NetEventBus;
import com.lormevio.stub.BackendStub;
import com.lormevio.ui.PullRefreshLayout;
import com.lormevio.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lormevio.funds.ServiceFragmentTest.await;
import static org.robolectric.Shadows.shadowOf;

/** The classic home page in each style, its balance header and entry grid, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeClassicTest {
    private BackendStub stub;
    /**
     * At most one host exists at a time; open and tearDown both destroy it, so an earlier home
     * page stops reacting to later work.
     */
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start(0);
        PreferenceUtils.putString("API_BASE_URL", stub.baseUrl());
        PreferenceUtils.putString("PARAMS_USER_CITYCODE", "110100");
        PreferenceUtils.putString("PARAMS_USER_CITY", "北京");
        // Clears any located city, so only a test that sets one, such as the location test, gets a
        // switch prompt.
        LocationClient.setCity(null);
        // pages other test classes left open stay registered with these app-wide singletons
        Field listeners = NetEventBus.class.getDeclaredField("listeners");
        // The static list is emptied in place, so the bus keeps the same list object.
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        Field location = LocationHelper.class.getDeclaredField("instance");
        location.setAccessible(true);
        // Dropping the static instance means a helper held from earlier tests is not reused.
        location.set(null, null);
    }

    @After
    public void tearDown() {
        // The page is destroyed before the stub stops, while the stub can still answer its
        // requests.
        close();
        stub.stop();
    }

    private void close() {
        if (host != null) {
            host.destroy();
            host = null;
        }
    }

    private FundMainFragment open(int style) {
        close();
        // Written before the fragment is created and stored as a string; the style index also
        // selects the expected row in styles below.
        PreferenceUtils.putString("HOME_STYLE", String.valueOf(style));
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FundMainFragment home = new FundMainFragment();
        // commitNow runs the transaction at once, so child fragments and views exist before open
        // returns; a plain commit would leave them pending.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    private void login(String mobile) {
        // Must run before open, because the page reads the session from these preferences; it
        // mirrors the login in GjjAddAccountTest.
        JsonObject user = stub.login(stub.findUser(mobile));
        PreferenceUtils.putString("appId", user.get("appId").getAsString());
        PreferenceUtils.putString("accessToken", user.get("accessToken").getAsString());
        PreferenceUtils.putString("LOCAL_USER_INFO_MOBILENO_KEY", mobile);
    }


    private static Fragment child(FundMainFragment home, int container) {
        return home.getChildFragmentManager().findFragmentById(container);
    }

    private static boolean refreshing(FundMainFragment home) {
        return ((PullRefreshLayout.PullZoomRefreshLayout) home.getView().findViewById(R.id.refresh_layout_main)).isRefreshing();
    }

    private static int news(FundMainFragment home) {
        return ((ViewGroup) home.getView().findViewById(R.id.home_news_list)).getChildCount();
    }

    private static ViewPager pager(FundMainFragment home, int container, int pagerId) {
        // Finds the child fragment in container and returns its ViewPager with pagerId; pages
        // reads that pager's adapter count.
        return child(home, container).getView().findViewById(pagerId);
    }

    private static int pages(FundMainFragment home, int container, int pagerId) {
        return pager(home, container, pagerId).getAdapter().getCount();
    }

    /** count cached entries; entries 1, 9, 17 are credit-card entries. */
    private static String entries(int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            // Every element except the first is preceded by a comma, so the result is a valid JSON
            // array even for count 0, which gives "[]".
            json.append(i == 0 ? "" : ",").append("{\"type\":0,\"title\":\"").append(i % 8 == 1 ? "信用卡" : "入口")
                    .append(i).append("\",\"target\":\"http://entry.example/").append(i).append(".html\"}");
        }
        return json.append("]").toString();
    }

    @Test
    public void eachStyleComposesItsChildrenAndRefreshes() throws Exception {
        int top = R.id.top_fragment_containor, entrys = R.id.entrys_fragment_containor,
                banner = R.id.banner_fragment_containor, news = R.id.news_fragment_containor;
        // per style: container, child class, argument key, expected argument (null = none)
        Object[][][] styles = {
                {{top, FundMainBalanceFragment.class, "PARAM_MAIN_BALANCE_MODE", null},
                        {entrys, FundMainEntrysFragment.class, "PARAM_MAIN_ENTRYS_MODE", null},
                        {banner, NormalBannerFragment.class, "PARAM_MAIN_BANNER_STYLE", null},
                        {news, FundMainNewsFragment.class, "PARAM_MAIN_NEWS_STYLE", null}},
                {{top, NormalBannerFragment.class, "PARAM_MAIN_BANNER_STYLE", NormalBannerFragment.BannerStyle.High},
                        {entrys, FundMainEntrysFragment.class, "PARAM_MAIN_ENTRYS_MODE", FundMainEntrysFragment.EntryMode.MultColor},
                        {news, FundMainNewsFragment.class, "PARAM_MAIN_NEWS_STYLE", FundMainNewsFragment.NewsStyle.Gray}},
                {{top, FundMainBalanceFragment.class, "PARAM_MAIN_BALANCE_MODE", FundMainBalanceFragment.BalanceMode.Wave},
                        {entrys, FundMainEntrysFragment.class, "PARAM_MAIN_ENTRYS_MODE", FundMainEntrysFragment.EntryMode.MultColor},
                        {banner, NormalBannerFragment.class, "PARAM_MAIN_BANNER_STYLE", NormalBannerFragment.BannerStyle.Layered},
                        {news, FundMainNewsFragment.class, "PARAM_MAIN_NEWS_STYLE", FundMainNewsFragment.NewsStyle.Gray}},
                {{top, FundMainBalanceFragment.class, "PARAM_MAIN_BALANCE_MODE", FundMainBalanceFragment.BalanceMode.Gray},
                        {entrys, NormalBannerFragment.class, "PARAM_MAIN_BANNER_STYLE", NormalBannerFragment.BannerStyle.Layered2},
                        {banner, FundMainEntrysFragment.class, "PARAM_MAIN_ENTRYS_MODE", FundMainEntrysFragment.EntryMode.GrayViewPager},
                        {news, FundMainNewsFragment.class, "PARAM_MAIN_NEWS_STYLE", FundMainNewsFragment.NewsStyle.RightOf}},
                {{top, NormalBannerFragment.class, "PARAM_MAIN_BANNER_STYLE", NormalBannerFragment.BannerStyle.High},
                        {entrys, FundMainEntrysFragment.class, "PARAM_MAIN_ENTRYS_MODE", FundMainEntrysFragment.EntryMode.BlueSS},
                        {news, FundMainNewsFragment.class, "PARAM_MAIN_NEWS_STYLE", FundMainNewsFragment.NewsStyle.RightOfSS}}};
        // The loop index is passed to open as the style, so each row is checked against a freshly
        // built page.
        for (int style = 0; style < styles.length; style++) {
            final FundMainFragment home = open(style);
            assertTrue(child(home, R.id.toolbar_fragment_containor) instanceof FundMainToolbarFragment);
            for (Object[] part : styles[style]) {
                Fragment child = child(home, (Integer) part[0]);
                assertEquals("style " + style, part[1], child.getClass());
                // A child without arguments counts as null, which matches the style-0 rows whose
                // expected value is null.
                Serializable arg = child.getArguments() == null ? null : child.getArguments().getSerializable((String) part[2]);
                assertEquals("style " + style, part[3], arg);
                assertTrue(child.getView() != null);
            }
            // Styles 1 and 4 have three parts and put a banner in the top container, so the banner
            // container must stay empty.
            if (styles[style].length == 3) {
                assertNull(child(home, banner));
            }
            // the start-up refresh ends with the city's news shown and the spinner stopped
            await(() -> !refreshing(home) && news(home) == 2);
        }
    }

    @Test
    public void fullRefreshLoadsTopThenNewsAndStopsSpinner() throws Exception {
        login("13800000001");
        final FundMainFragment home = open(0);
        // Waits for the start-up load to finish, including both balance pages for this user.
        await(() -> !refreshing(home) && news(home) == 2 && pages(home, R.id.top_fragment_containor, R.id.gjj_top_content) == 2);
        final int[] seen = new int[3];
        // Records the target and requested values of each report, and the top pager's page count
        // at the moment of the report.
        home.addPageListener((target, requested) -> {
            seen[0] = target;
            seen[1] = requested;
            seen[2] = pages(home, R.id.top_fragment_containor, R.id.gjj_top_content);
        });
        // The spinner is on as soon as refreshData returns, before any answer arrives.
        home.refreshData(1, false);
        assertTrue(refreshing(home));
        // The wait ends on a report whose target is 3 with the spinner stopped.
        await(() -> seen[0] == 3 && !refreshing(home));
        // the news part reported after the top part had its two balance pages
        assertEquals(2, seen[2]);
        // the unread count of the user's messages reached the toolbar
        View unread = child(home, R.id.toolbar_fragment_containor).getView().findViewById(R.id.home_toolbar_unread);
        // The stub's data gives this user two unread messages.
        assertEquals("2", ((TextView) unread).getText().toString());
        assertEquals(View.VISIBLE, unread.getVisibility());
    }

    @Test
    public void newerUpgradeInfoReplacesEntriesBannersAndAdvert() throws Exception {
        // A cached version of 0 is below the stub's version 1, so the upgrade answer replaces the
        // 19 cached entries.
        PreferenceUtils.putString("ENTRY_VERSION_2", "0");
        PreferenceUtils.putString("ENTRY_LIST_2", entries(19));
        final FundMainFragment home = open(2);
        // The stored version changing to 1 shows that the upgrade answer has been handled.
        await(() -> "1".equals(PreferenceUtils.getString("ENTRY_VERSION_2")));
        // the server's 6 entries fit one page; its 2 banners and the advert are shown and stored
        assertEquals(1, pages(home, R.id.entrys_fragment_containor, R.id.gjj_entry_pager));
        assertEquals(2, pages(home, R.id.banner_fragment_containor, R.id.home_banner_pager));
        assertTrue(PreferenceUtils.getString("ENTRY_LIST_2").contains("公积金查询"));
        assertEquals("1", PreferenceUtils.getString("BANNER_VERSION_2"));
        assertEquals("1", PreferenceUtils.getString("ADVERTISING_VERSION"));
        assertEquals(View.VISIBLE, child(home, R.id.toolbar_fragment_containor).getView().findViewById(R.id.home_toolbar_ad).getVisibility());
        // The advert shows once and stores this flag; the dialog checked next is that advert.
        assertEquals("true", PreferenceUtils.getString("IS_FIRST_ADVERTISING_DISPLAY_CACHED_1_1"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // an older or equal version keeps the cached entries
        PreferenceUtils.putString("ENTRY_VERSION_2", "5");
        // Version 5 is above the server's 1, so the 19 cached entries stay: 8 + 8 + 3 gives three
        // pages.
        PreferenceUtils.putString("ENTRY_LIST_2", entries(19));
        // Clearing this value makes its return to "1" mark the point where the upgrade answer has
        // been handled.
        PreferenceUtils.putString("ONLINE_SERVICE_TYPE", "");
        final FundMainFragment again = open(2);
        await(() -> "1".equals(PreferenceUtils.getString("ONLINE_SERVICE_TYPE")));
        assertEquals(3, pages(again, R.id.entrys_fragment_containor, R.id.gjj_entry_pager));
    }

    @Test
    public void balancePagesFollowLoginAndStoredSelection() throws Exception {
        // logged out: one placeholder page asking to log in; a tap asks for login
        final FundMainFragment out = open(0);
        await(() -> !refreshing(out));
        ViewPager pager = pager(out, R.id.top_fragment_containor, R.id.gjj_top_content);
        // Logged out, the pager holds a single placeholder page.
        assertEquals(1, pager.getAdapter().getCount());
        // instantiateItem builds the page view directly, so its text and click can be checked
        // without scrolling.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals("登录查看公积金余额", ((TextView) page.findViewById(R.id.home_balance_title)).getText().toString());
        page.performClick();
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());

        // logged in: a page per balance with dots; the chosen page is stored and reopened
        login("13800000001");
        final FundMainFragment in = open(0);
        await(() -> pages(in, R.id.top_fragment_containor, R.id.gjj_top_content) == 2);
        View top = child(in, R.id.top_fragment_containor).getView();
        assertEquals(2, ((ViewGroup) top.findViewById(R.id.gjj_top_banner_dots)).getChildCount());
        pager = pager(in, R.id.top_fragment_containor, R.id.gjj_top_content);
        assertEquals(0, pager.getCurrentItem());
        // Changing the page stores the selection at once under a key ending in the user's mobile
        // number; reopening the page restores item 1.
        pager.setCurrentItem(1);
        assertEquals("110012345678_0_1", PreferenceUtils.getString("LOCAL_USER_DEFAULT_SELECTED_ITEM_KEY_13800000001"));
        final FundMainFragment back = open(0);
        await(() -> pages(back, R.id.top_fragment_containor, R.id.gjj_top_content) == 2
                && pager(back, R.id.top_fragment_containor, R.id.gjj_top_content).getCurrentItem() == 1);
        pager = pager(back, R.id.top_fragment_containor, R.id.gjj_top_content);
        page = (View) pager.getAdapter().instantiateItem(pager, 1);
        // One second of main-clock time lets the page fill its balance text before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1200.00", ((TextView) page.findViewById(R.id.home_balance_value)).getText().toString());
        page.performClick();
        Intent query = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GjjQueryActivity.class.getName(), query.getComponent().getClassName());
        // A tap opens the query screen with this page's account in CACCOUNT.
        assertEquals("110012345678", query.getStringExtra("CACCOUNT"));
    }

    @Test
    public void balanceLoadStaysPendingUntilItsAnswerAndNeverMissesIt() throws Exception {
        login("13800000001");
        final FundMainFragment home = open(0);
        await(() -> !refreshing(home));
        // a second refresh while the first is pending only says it is loading
        home.refreshData(1, false);
        // Called while the first refresh is still pending, so it only shows the loading toast.
        home.refreshData(1, false);
        assertEquals("数据加载中，请稍候", ShadowToast.getTextOfLatestToast());
        await(() -> !refreshing(home));
        // an answer that comes before the loader waits still ends the wait
        FundMainBalanceFragment balance = (FundMainBalanceFragment) child(home, R.id.top_fragment_containor);
        BlockingResult<Integer> result = balance.createResult();
        FutureTask<Object> load = new FutureTask<>(() -> balance.handleResult(result, false));
        // While the test holds result's monitor, a loader thread that synchronizes on result is
        // held off until the value has arrived. handleResult must therefore cope with an answer
        // that comes before it starts waiting.
        synchronized (result) {
            new Thread(load).start();
            await(() -> result.getValue() != null);
        }
        // The 5-second limit turns a lost wake-up into a TimeoutException instead of a hang; 1 is
        // the expected result.
        assertEquals(1, load.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void entriesPagedByEightWithCreditCardsReplaced() throws Exception {
        // Version 99 keeps the cached 19 entries: 8 + 8 + 3 makes three pages and three dots.
        PreferenceUtils.putString("ENTRY_VERSION_0", "99");
        PreferenceUtils.putString("ENTRY_LIST_0", entries(19));
        PreferenceUtils.putString("LOAN_PAGE_INFO_TITLE", "百科");
        FundMainFragment home = open(0);
        ViewPager pager = pager(home, R.id.entrys_fragment_containor, R.id.gjj_entry_pager);
        View entrys = child(home, R.id.entrys_fragment_containor).getView();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) entrys.findViewById(R.id.gjj_entry_pager_dots_layout)).getChildCount());
        assertEquals(View.VISIBLE, entrys.findViewById(R.id.gjj_entry_pager_dots_wrap_layout).getVisibility());
        // the last page holds 3 entries after the 4 column spacers; credit cards are off
        ViewGroup grid = ((View) pager.getAdapter().instantiateItem(pager, 2)).findViewById(R.id.gjj_entry_list);
        // 4 spacers plus entries 16, 17 and 18 make 7 children. Child 5 is entry 17, a credit-card
        // entry, which is shown with replaced text.
        assertEquals(7, grid.getChildCount());
        assertEquals("服务大厅", ((TextView) grid.getChildAt(5).findViewById(R.id.home_entry_item_desc)).getText().toString());
        // Child 6 is entry 18, and its target reaches the web page as WEBPAGE_URL.
        grid.getChildAt(6).performClick();
        assertEquals("http://entry.example/18.html",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("WEBPAGE_URL"));

        // BlueSS: two big entries, the rest small
        PreferenceUtils.putString("ENTRY_VERSION_4", "99");
        PreferenceUtils.putString("ENTRY_LIST_4", entries(19));
        entrys = child(open(4), R.id.entrys_fragment_containor).getView();
        assertEquals(2, ((ViewGroup) entrys.findViewById(R.id.home_big_entrys_layout)).getChildCount());
        // BlueSS splits the same 19 entries into 2 big ones and 17 small ones.
        assertEquals(17, ((ViewGroup) entrys.findViewById(R.id.home_entrys_layout)).getChildCount());
    }

    @Test
    public void locatedCityInTheSupportedListOffersASwitch() throws Exception {
        // With coarse location granted, the page is allowed to ask for the city.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationClient.setCity("上海");
        // Marking the advert as already displayed keeps its dialog from showing in this test.
        PreferenceUtils.putString("IS_FIRST_ADVERTISING_DISPLAY_CACHED_1_1", "true");
        open(1);
        final AlertDialog[] dialog = new AlertDialog[1];
        await(() -> {
            // Scans every shown dialog and keeps the last AlertDialog that is still showing.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()) {
                    dialog[0] = (AlertDialog) d;
                }
            }
            return dialog[0] != null;
        });
        assertEquals("系统到定位您在上海，是否切换?",
                ((TextView) dialog[0].findViewById(android.R.id.message)).getText().toString());
        // a later fix in another city: the same dialog now offers and switches to that one
        LocationClient.setCity("广州");
        // A new fix is started, and the open dialog's message is expected to change to the new
        // city.
        LocationHelper.getInstance().start();
        TextView message = dialog[0].findViewById(android.R.id.message);
        await(() -> message.getText().toString().contains("广州"));
        dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before the stored city code and name are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("440100", PreferenceUtils.getCityCode());
        assertEquals("广州", PreferenceUtils.getCityName());
    }
}
