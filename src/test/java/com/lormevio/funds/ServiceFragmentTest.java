/*
 * Drives the service tab fragment, plus the forum, forum detail and around-service activities,
 * under Robolectric against a BackendStub started fresh for each test. setUp writes the API base
 * URL and a user city into preferences before any fragment is opened, so the first load reads
 * them. Each test opens the tab in a bare FragmentActivity and polls with await until all five
 * sections hold exactly the stub's data. It then checks texts, click targets, a cached reopen or a
 * reload after a city change. The static await helper is also imported by UserCenterTest.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.data.SupportCity;
import com.lormevio.fundgz.R;
import com.lormevio.stub.BackendStub;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The service tab, its more pages and the forum screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {
    /**
     * Per-test server, started in setUp and stopped in tearDown, so each test sees its own data
     * and any changes it makes.
     */
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        // baseUrl() is read only after start, so the preference carries whatever address the
        // started stub serves on.
        stub = BackendStub.start(0);
        PreferenceUtils.putString("API_BASE_URL", stub.baseUrl());
        // The city code and name must be stored before open(); the tab's policy news for this city
        // is what showsServerSectionsThenReopensFromCache expects first.
        PreferenceUtils.putString("PARAMS_USER_CITYCODE", "110100");
        PreferenceUtils.putString("PARAMS_USER_CITY", "北京");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Polls every 20 ms and fails after about 10 seconds of wall time. The condition is checked
     * before any sleep or idle, so one that is already true returns at once without running queued
     * main-thread work.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            // Responses from background threads reach the UI as messages posted to the main
            // looper; idling here runs them, otherwise the views under test would never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Removes and returns the oldest recorded activity intent, or null when none is queued, so
     * each call consumes exactly one launch.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * commitNow makes the fragment's view exist on return, so callers can look up children at
     * once, while the data load it starts finishes later.
     */
    private ServiceFragment open() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServiceFragment fragment = new ServiceFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static ViewGroup group(Fragment fragment, int id) {
        return group(fragment.getView(), id);
    }

    private static ViewGroup group(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * The banner is a child fragment found by its container id; its pager adapter count is pages,
     * including the wrapped copy that clicksOpenTheirPages skips, not server items.
     */
    private static int bannerPages(ServiceFragment tab) {
        Fragment banner = tab.getChildFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        return ((ViewPager) banner.getView().findViewById(R.id.banner_pager)).getAdapter().getCount();
    }

    /**
     * A null adapter counts as zero so sectionsShown can be polled before the entry list is
     * filled.
     */
    private static int entries(ServiceFragment tab) {
        RecyclerView.Adapter adapter = ((RecyclerView) tab.getView().findViewById(R.id.gjj_service_entry)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * True only when every section has the exact count the stub serves: 4 banner pages, 3 quick
     * entries and 2 rows each for around services, policy news and forum. Any partial load keeps
     * await polling.
     */
    private static boolean sectionsShown(ServiceFragment tab) {
        return bannerPages(tab) == 4 && entries(tab) == 3 && group(tab, R.id.ll_ambitus_service).getChildCount() == 2
                && group(tab, R.id.ll_policy_news).getChildCount() == 2 && group(tab, R.id.ll_forum).getChildCount() == 2;
    }

    /**
     * The first open loads from the server; the second open, with the server unreachable, must
     * show everything immediately.
     */
    @Test
    public void showsServerSectionsThenReopensFromCache() throws Exception {
        final ServiceFragment tab = open();
        await(() -> sectionsShown(tab));
        // Once data has arrived, the pull-to-refresh spinner must have been stopped.
        assertFalse(((RefreshLayout) tab.getView().findViewById(R.id.refresh_layout)).isRefreshing());
        assertEquals("周边服务", text(tab.getView(), R.id.tv_aroundService));
        // the city's news and the nationwide one, in server order
        View news = group(tab, R.id.ll_policy_news).getChildAt(0);
        assertEquals("北京公积金贷款额度调整", text(news, R.id.notice_subtitle));
        assertEquals("全国公积金年度报告发布", text(group(tab, R.id.ll_policy_news).getChildAt(1), R.id.notice_subtitle));
        // a stuck post starts with the icon placeholder; comments show with the last comment time
        View post = group(tab, R.id.ll_forum).getChildAt(0);
        assertEquals("zd 公积金贷款需要准备哪些材料？", text(post, R.id.forum_item_content));
        assertEquals("12条评论 06-02 10:20", text(post, R.id.forum_item_time));
        assertEquals(2, group(post, R.id.forum_item_label_layout).getChildCount());
        assertEquals("06-01 08:00", text(group(tab, R.id.ll_forum).getChildAt(1), R.id.forum_item_time));

        // without the server a second open shows every section from the cache
        PreferenceUtils.putString("API_BASE_URL", "http://127.0.0.1:1/");
        // The base URL now points at a loopback port where no server is expected. sectionsShown is
        // asserted straight after open without polling, so the first load's cached data must
        // already be rendered when commitNow returns.
        ServiceFragment again = open();
        assertTrue(sectionsShown(again));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void clicksOpenTheirPages() throws Exception {
        final ServiceFragment tab = open();
        await(() -> sectionsShown(tab));
        // Drains any launch recorded while loading, so the later nextStarted calls see only the
        // intents from these clicks.
        nextStarted();
        // banner: the page after the wrapped copy is the first item
        Field field = ServiceFragment.class.getDeclaredField("bannerViews");
        field.setAccessible(true);
        ((List<View>) field.get(tab)).get(1).performClick();
        assertEquals("http://pay.example/index.html", nextStarted().getStringExtra("WEBPAGE_URL"));
        // quick entry of type 1 opens the screen its intent URI names
        RecyclerView entryList = tab.getView().findViewById(R.id.gjj_service_entry);
        // A RecyclerView creates no child views until it is measured and laid out. A 1080-wide
        // exact spec gives it room to bind the first entry, so getChildAt(0) is not null.
        entryList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        entryList.layout(0, 0, 1080, 1920);
        entryList.getChildAt(0).performClick();
        assertEquals(LoanGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        // a forum post opens its detail, the more links their lists
        group(tab, R.id.ll_forum).getChildAt(1).performClick();
        assertEquals("f2", nextStarted().getStringExtra("ARTICLE_ID"));
        tab.getView().findViewById(R.id.tv_forum_more).performClick();
        assertEquals(ForumActivity.class.getName(), nextStarted().getComponent().getClassName());
        tab.getView().findViewById(R.id.tv_service_more).performClick();
        assertEquals(AroundServiceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cityChangeReloadsPolicy() throws Exception {
        final ServiceFragment tab = open();
        await(() -> sectionsShown(tab));
        // The stored city is switched before the event is posted, so the reload sees the same city
        // whether it reads the preference or the event's entry.
        PreferenceUtils.putString("PARAMS_USER_CITYCODE", "440100");
        PreferenceUtils.putString("PARAMS_USER_CITY", "广州");
        AppEventBus.getInstance().post(new CityChangeEvent(new SupportCity.ListEntity("440100", "广州", 2)));
        // Only the first news row is awaited; it changes once the reload for 440100 has replaced
        // the Beijing list.
        await(() -> text(group(tab, R.id.ll_policy_news).getChildAt(0), R.id.notice_subtitle).equals("广州公积金提取政策更新"));
    }

    @Test
    public void forumAndAroundPagesShowServerLists() throws Exception {
        // ForumActivity takes its city from the CITY_SELECT extra and titles its action bar with
        // that city's name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumActivity.class)
                .putExtra("CITY_SELECT", new SupportCity.ListEntity("440100", "广州", 2));
        final ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, intent).setup().get();
        final ViewGroup posts = forum.findViewById(R.id.forum_list);
        await(() -> posts.getChildCount() == 2);
        assertEquals("广州社区", forum.getSupportActionBar().getTitle().toString());
        posts.getChildAt(1).performClick();

        // The intent recorded by the post click builds the detail screen, so the post id reaches
        // it exactly as the list sent it.
        final ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, nextStarted()).setup().get();
        final ViewGroup post = detail.findViewById(R.id.forum_post_layout);
        await(() -> post.getChildCount() == 1);
        assertEquals("离职后公积金怎么提取？", text(post, R.id.forum_item_content));

        // The around-service screen needs no extras; the test waits for its adapter to hold the
        // stub's two entries.
        final AroundServiceActivity around = Robolectric.buildActivity(AroundServiceActivity.class).setup().get();
        final RecyclerView list = around.findViewById(R.id.around_service_list);
        await(() -> list.getAdapter().getItemCount() == 2);
    }
}
