/*
 * Each test starts a BackendStub and stores its base URL as API_BASE_URL before building any
 * screen. The tests check ServiceCenterActivity's grouped entry grids, InstrumentActivity's grid
 * built from intent extras, and EntryNavigator's routing. The await, nextStarted and text helpers
 * come from ServiceFragmentTest, so these tests rely on its polling and intent capture. The
 * service-centre test then points the base URL at an unreachable port and removes the active
 * network, checking that failures keep the groups already shown.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundgz.R;
import com.lormevio.stub.BackendStub;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.lormevio.funds.ServiceFragmentTest.await;
import static com.lormevio.funds.ServiceFragmentTest.nextStarted;
import static com.lormevio.funds.ServiceFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The service centre, the entry grid screen, and where EntryNavigator sends each entry. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start(0);
        PreferenceUtils.putString("API_BASE_URL", stub.baseUrl());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * The second constructor argument is always 0 here. EntryNavigator routes by type and target:
     * type 0 with a URL opens a web page, type 1 with an intent URI opens the named screen, and an
     * entry with children opens a grid.
     */
    private static GjjHomeEntryItemData entry(int type, String title, String target) {
        GjjHomeEntryItemData entry = new GjjHomeEntryItemData(type, 0, title);
        entry.setTarget(target);
        return entry;
    }

    /**
     * Each group row holds one RecyclerView with id gjj_service_entry, and this reads its item
     * count.
     */
    private static int gridSize(ViewGroup group, int index) {
        return ((RecyclerView) group.getChildAt(index).findViewById(R.id.gjj_service_entry)).getAdapter().getItemCount();
    }

    @Test
    public void serviceCentreShowsOneGridPerGroupAndKeepsThemOnFailure() throws Exception {
        ServiceCenterActivity activity = Robolectric.buildActivity(ServiceCenterActivity.class).setup().get();
        final ViewGroup groups = activity.findViewById(R.id.group_layout);
        // The stub's data gives two groups: the first is headed 公积金 with two entries, the second
        // has one.
        await(() -> groups.getChildCount() == 2);
        assertEquals("公积金", text(groups.getChildAt(0), R.id.gjj_service_header));
        assertEquals(2, gridSize(groups, 0));
        assertEquals(1, gridSize(groups, 1));

        // Later loads now fail to connect. After the failure the screen must toast and still show
        // both groups.
        PreferenceUtils.putString("API_BASE_URL", "http://127.0.0.1:1/");
        final RefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        refresh.autoRefresh();
        // The spinner stops only after the failed load is handled.
        await(() -> !refresh.isRefreshing());
        assertEquals("网络开小差了，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(2, groups.getChildCount());

        // offline, a pull stops its spinner at once
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the active network null, NetworkUtils.isNetworkAvailable returns false. The assert
        // with no await then checks the spinner stops at once.
        refresh.autoRefresh();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void appType9WithoutCardsSkipsOtherGroup() throws Exception {
        // With APP_TYPE 9 and a LOAN_PAGE_INFO_TITLE stored, only the 公积金 group must appear.
        PreferenceUtils.putString("APP_TYPE", "9");
        PreferenceUtils.putString("LOAN_PAGE_INFO_TITLE", "百科");
        ServiceCenterActivity activity = Robolectric.buildActivity(ServiceCenterActivity.class).setup().get();
        final ViewGroup groups = activity.findViewById(R.id.group_layout);
        await(() -> groups.getChildCount() == 1);
        assertEquals("公积金", text(groups.getChildAt(0), R.id.gjj_service_header));
    }

    @Test
    public void entryGridShowsPassedEntriesOrToasts() {
        ArrayList<GjjHomeEntryItemData> children = new ArrayList<>();
        children.add(entry(0, "公积金问答", "http://help.example/faq.html"));
        children.add(entry(0, "办事指南", "http://help.example/guide.html"));
        // Both the title and the entries travel as intent extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstrumentActivity.class)
                .putExtra("PARAM_PAGE_TITLE", "常用工具").putExtra("childArray", children);
        InstrumentActivity activity = Robolectric.buildActivity(InstrumentActivity.class, intent).setup().get();
        assertEquals("常用工具", activity.getSupportActionBar().getTitle().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.gjj_financial_instruments)).getAdapter().getItemCount());

        // With no extras the screen falls back to the 金融工具 title and shows a toast.
        InstrumentActivity empty = Robolectric.buildActivity(InstrumentActivity.class).setup().get();
        assertEquals("金融工具", empty.getSupportActionBar().getTitle().toString());
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigatorRoutesEachEntryType() {
        // A bare FragmentActivity hosts navigation. nextStarted returns the next intent started,
        // or null when there is none.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EntryNavigator.navigate(host, host.getSupportFragmentManager(), entry(0, "问答", "http://help.example/faq.html"));
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The URL travels in the WEBPAGE_URL extra.
        assertEquals("http://help.example/faq.html", web.getStringExtra("WEBPAGE_URL"));

        // an intent URI names the screen and its extras; android_param adds more
        GjjHomeEntryItemData screen = entry(1, "贷款指南", "intent:#Intent;component=pkg/"
                + LoanGuideActivity.class.getName() + ";S.CITY_CODE=110100;end");
        // android_param, in key=value form, adds from=service on top of the CITY_CODE string extra
        // set by the URI's S. entry.
        screen.setAndroid_param("from=service");
        EntryNavigator.navigate(host, host.getSupportFragmentManager(), screen);
        Intent opened = nextStarted();
        assertEquals(LoanGuideActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("110100", opened.getStringExtra("CITY_CODE"));
        assertEquals("service", opened.getStringExtra("from"));

        GjjHomeEntryItemData group = entry(0, "更多工具", "");
        // The entry has children and an empty target, so it opens InstrumentActivity with
        // childArray passed as a serializable extra.
        group.childArray = new ArrayList<>();
        group.childArray.add(entry(0, "公积金问答", "http://help.example/faq.html"));
        EntryNavigator.navigate(host, host.getSupportFragmentManager(), group);
        Intent grid = nextStarted();
        assertEquals(InstrumentActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(1, ((ArrayList<?>) grid.getSerializableExtra("childArray")).size());

        // logged out, an entry that asks for login opens the login box instead
        GjjHomeEntryItemData login = entry(0, "查询", "http://help.example/query.html");
        // logincheck 1 with no accessToken stored stops the navigation. Nothing starts, and a
        // login fragment tagged NORMAL_LOGIN_BOX is added instead.
        login.logincheck = 1;
        EntryNavigator.navigate(host, host.getSupportFragmentManager(), login);
        assertNull(nextStarted());
        // Fragment commits run later, so pending transactions are executed before the lookup.
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("NORMAL_LOGIN_BOX"));
        assertFalse(PreferenceUtils.isLoggedIn(host));
    }
}
