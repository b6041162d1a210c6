/*
 * Tests the new home page, the first tab of FundHomeActivity when NEW_HOME is true, against a
 * fresh BackendStub. It covers server content when logged out, balances and the message badge when
 * logged in, location-driven city switching, choosing a city in the chooser, and cache-first
 * loading. Each test calls open() to build the host and keep the tab's root view in v, which
 * count() and text() then read by view id. tearDown destroys the host unless the test already did.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.baidu.location.LocationClient;
import com.lormevio.busevents.MessageEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.common.CacheManager;
import com.lormevio.fundgz.R;
import com.lormevio.nets.LocationManager;
import com.lormevio.stub.BackendStub;
import com.lormevio.utils.PreferenceUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.*;
import static com.lormevio.funds.ServiceFragmentTest.await;
import static org.robolectric.Shadows.shadowOf;

/** The new home page. */
@RunWith(RobolectricTestRunner.class)
public class NewMainFragmentTest {
    private BackendStub stub;
    /**
     * Assigned only in open(), and tearDown reads it, so every test has to call open().
     */
    private ActivityController<FundHomeActivity> host;
    private View v;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start(0);
        PreferenceUtils.putString("API_BASE_URL", stub.baseUrl());
        // LocationClient's city is set through a static call, so it is cleared here before each
        // test.
        LocationClient.setCity(null);
    }

    @After
    public void tearDown() {
        // locationFixAfterThePageIsGoneIsDropped destroys the host itself; this check keeps
        // tearDown from destroying it a second time.
        if (!host.get().isDestroyed()) {
            host.destroy();
        }
        stub.stop();
    }

    /** The home tab of the tabbed home with the new home switched on. */
    private void open() {
        // Written before the home is built, so tab 0 is a NewMainFragment and the cast below
        // holds.
        PreferenceUtils.putString("NEW_HOME", "true");
        host = Robolectric.buildActivity(FundHomeActivity.class).setup();
        ViewPager tabs = host.get().findViewById(R.id.gjj_pager);
        NewMainFragment fragment = (NewMainFragment) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0);
        v = fragment.getView();
    }

    private int count(int id) {
        View view = v.findViewById(id);
        // Counts by widget kind: adapter items for a RecyclerView or ViewPager, child views for
        // any other ViewGroup.
        return view instanceof RecyclerView ? ((RecyclerView) view).getAdapter().getItemCount()
                : view instanceof ViewPager ? ((ViewPager) view).getAdapter().getCount() : ((ViewGroup) view).getChildCount();
    }

    private String text(int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }


    @Test
    public void loggedOutShowsServerContent() throws Exception {
        open();
        // Waits until every section shows the stub's counts: 6 channels, 2 loans, 2 cards, 3
        // notices and 1 card notice.
        await(() -> count(R.id.rv_chanel) == 6 && count(R.id.rv_recommend_loan) == 2 && count(R.id.rv_credit_card) == 2
                && count(R.id.notice_view) == 3 && count(R.id.card_notice_view) == 1);
        // The banner's first child is its ViewPager, holding 2 pages.
        assertEquals(2, ((ViewPager) ((ViewGroup) v.findViewById(R.id.simple_banner)).getChildAt(0)).getAdapter().getCount());
        assertTrue(v.findViewById(R.id.tv_query_found).isShown() && !v.findViewById(R.id.include_balance_panel).isShown());
        assertEquals("推荐贷款办卡公告", text(R.id.tv_recommend_loan_title) + text(R.id.tv_credit_card_notification_title));
    }

    @Test
    public void loggedInShowsBalancesAndBadge() throws Exception {
        // Storing only the access token from the stub login is enough for the page to load two
        // balance pages.
        PreferenceUtils.putString("accessToken", stub.login(stub.findUser("13800000001")).get("accessToken").getAsString());
        open();
        await(() -> count(R.id.pager_balance) == 2);
        assertTrue(count(R.id.indicator_panel) == 2 && v.findViewById(R.id.include_balance_panel).isShown());
        // A MessageEvent of status 1 shows the badge, which is the second child of the message
        // icon's parent. Clicking the icon makes it INVISIBLE and opens MyMessageActivity.
        AppEventBus.getInstance().post(new MessageEvent(1));
        View badge = ((ViewGroup) v.findViewById(R.id.iv_home_message).getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        v.findViewById(R.id.iv_home_message).performClick();
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(MyMessageActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locatedSupportedCityOffersSwitch() throws Exception {
        LocationClient.setCity("广州");
        // Coarse location is granted before open(), so the page can request a fix at startup and
        // offer the located city in a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        open();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // a later fix in another city: the same dialog now offers and switches to that one
        LocationClient.setCity("上海");
        LocationManager.getInstance().startLocation();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        await(() -> ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("上海"));
        // Confirming the dialog switches the header to the new city and stores code 310100.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上海310100", text(R.id.tv_home_city) + PreferenceUtils.getCityCode());
    }

    @Test
    public void locationFixAfterThePageIsGoneIsDropped() {
        // A cached city list containing the located city means a fix would match a supported city
        // if the page were still listening.
        CacheManager.getInstance().put("CITY_CODE_LIST", "[{\"ccityname\":\"广州\",\"ccitycode\":\"440100\"}]");
        open();
        host.destroy();
        LocationClient.setCity("广州");
        // The fix is requested after the host was destroyed; the test passes as long as idling the
        // looper throws nothing.
        LocationManager.getInstance().startLocation();
        // the fix reaches no page: nothing reads the unbound header
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cityFromTheChooserIsKept() throws Exception {
        open();
        v.findViewById(R.id.tv_home_city).performClick();
        // The city tap starts the chooser for a result. That intent builds CityChooseActivity, row
        // 2 is picked, and the chooser's result intent is fed back to the host.
        Intent choose = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        CityChooseActivity chooser = Robolectric.buildActivity(CityChooseActivity.class, choose).setup().get();
        ListView list = chooser.findViewById(R.id.lv_city_list);
        await(() -> list.getAdapter().getCount() > 2);
        shadowOf(list).performItemClick(2);
        shadowOf(host.get()).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // Header text, stored code and stored name are checked together in one string.
        assertEquals("广州440100广州", text(R.id.tv_home_city) + PreferenceUtils.getCityCode() + PreferenceUtils.getCityName());
    }

    @Test
    public void cacheFirst() throws Exception {
        // HOME_ENTRY holds one empty entry, and HOME_NOTICES holds one notice, stored with an
        // extra argument of 180.
        CacheManager.getInstance().put("HOME_ENTRY", "[{}]");
        CacheManager.getInstance().put("HOME_NOTICES", "[{\"ntitle\":\"缓存公告\"}]", 180);
        int[] calls = {0};
        // The notices route counts its calls; calls[0] still at 0 shows the cached notices were
        // used without a request.
        stub.route("/gjj/gonggaoIndex.go", r -> stub.ok(BackendStub.obj("data", calls[0]++)));
        // an answer without a config keeps the cached entries
        stub.route("/gjj/homeEntry.go", r -> stub.ok());
        open();
        await(() -> count(R.id.rv_credit_card) == 2);
        // Once the server's two credit cards arrive, the page still shows the single cached notice
        // and the single cached entry.
        assertTrue(calls[0] == 0 && count(R.id.notice_view) == 1 && count(R.id.rv_chanel) == 1);
    }
}
