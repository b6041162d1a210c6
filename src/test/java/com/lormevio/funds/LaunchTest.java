/*
 * Drives the splash, intro and tabbed home activities and the push service under Robolectric. Each
 * test first points the app at a fresh BackendStub through the API_BASE_URL preference, then edits
 * the stub's JSON data to steer what the screens receive. Started activities and services are read
 * back from the shadow application, dialogs from ShadowDialog, and bus events through throwaway
 * Otto subscribers registered on AppEventBus. Background work is waited out with the shared await
 * helper from ServiceFragmentTest. Delayed main-thread work is advanced by idling the shadowed
 * main looper for a set duration.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.MessageEvent;
import com.lormevio.busevents.UnreadCountEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.common.CacheManager;
import com.lormevio.data.SupportCity;
import com.lormevio.data.UpdateModel;
import com.lormevio.fundgz.R;
import com.lormevio.push.PushManager;
import com.lormevio.service.CyPushService;
import com.lormevio.stub.BackendStub;
import com.lormevio.ui.ShareDialog;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.LocalCache;
import com.lormevio.utils.PreferenceUtils;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lormevio.funds.ServiceFragmentTest.await;
import static org.robolectric.Shadows.shadowOf;

/** The splash, the intro, the tabbed home and the push channel, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Replaced in every setUp, so a test's edits to stub.data begin on a new server and do not
     * carry into the next test.
     */
    private BackendStub stub;
    private Application app;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start(0);
        app = RuntimeEnvironment.getApplication();
        // Written before any activity is built in every test, so each screen sends its requests to
        // this test's stub.
        PreferenceUtils.putString("API_BASE_URL", stub.baseUrl());
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including one whose assertion threw, so the stub is
        // always stopped.
        stub.stop();
    }


    private String nextStarted() {
        // Pops one entry from the shadow application's started-activity queue, so repeated calls
        // walk the starts in order. The result is null when nothing is queued or when the intent
        // carries no explicit component.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    private File splashFile() {
        // Where the downloaded splash image lands under the cache directory; tests use its length
        // and existence to tell whether a download happened.
        return new File(app.getCacheDir(), "splash.jpg");
    }

    /** Launches the splash with local and server splash versions; returns once the config is applied. */
    private SplashActivity splash(int local, int server) throws InterruptedException {
        // The local version, the version the stub will report and the removal of CACHE_SPLASH from
        // the UserInfo preferences are all reset on each call, since splashVersionRules launches
        // the splash several times in one test.
        LocalCache.putInt("SPLASH_VERSION", local);
        stub.data.getAsJsonObject("splash").addProperty("version", server);
        LocalCache.getPreferences("UserInfo").edit().remove("CACHE_SPLASH").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The SPLASH entry only shows that the config answer was handled; an image download it
        // triggered may still be running, so callers wait on the file separately.
        await(() -> CacheManager.getInstance().get("SPLASH") != null);
        return splash;
    }

    @Test
    public void splashStoresConfigsThenOpensIntroAndStartsPush() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // bundled image first, then the server's version 2 is downloaded and the app config stored
        assertNotNull(splash.findViewById(R.id.splash_image).getBackground());
        // The image file and the mqgid preference come from two different answers, so waiting for
        // both covers the splash download and the stored app config before the asserts run.
        await(() -> splashFile().length() > 0 && !PreferenceUtils.getString("mqgid").isEmpty());
        // No splash() call overrides the stub here, so its default splash version 2 is the one
        // stored.
        assertEquals(2, LocalCache.getInt("SPLASH_VERSION", 0));
        assertEquals(291, LocalCache.get("APP_UPDATE_INFO", UpdateModel.class).versioncode);
        assertEquals("mq1001", PreferenceUtils.getString("mqgid"));
        assertEquals("1", PreferenceUtils.getString("ONLINE_SERVICE_TYPE"));
        assertEquals("2", PreferenceUtils.getString("LOAN_PAGE_INFO_VERSION"));
        assertEquals("贷款", PreferenceUtils.getString("LOAN_PAGE_INFO_TITLE"));
        assertTrue(PreferenceUtils.getString("LOAN_PAGE_INFO_URL").startsWith("http://www.loan-portal.example/"));

        // Nothing has been started yet because the move to the intro is delayed on the main
        // looper; idling it for 1500 ms runs that delayed step.
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(IntroActivity.class.getName(), nextStarted());
        assertTrue(splash.isFinishing());
        // By the time the intro is queued, the splash has also started CyPushService through the
        // shadow application.
        assertEquals(CyPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void splashTabConfigReachesTheOpenLoanTab() throws Exception {
        // The home is built first so its loan web view already exists when the splash later
        // receives a tabConfig with a new pageUrl. The test passes only if that URL travels from
        // the splash's config handling to the page that is already open.
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        WebView web = home.findViewById(R.id.loan_web_view);
        stub.data.getAsJsonObject("appConfig").getAsJsonObject("tabConfig").addProperty("pageUrl", "http://wiki.example/");
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> "http://wiki.example/".equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void splashVersionRules() throws Exception {
        // newer: its image is downloaded and the version stored; the next launch shows that file
        splash(1, 5);
        // Server version 5 is above local version 1, so the image is fetched and 5 is stored once
        // the file is saved.
        await(() -> splashFile().length() > 0);
        assertEquals(5, LocalCache.getInt("SPLASH_VERSION", -1));
        // Relaunching with equal versions shows the saved file through a Fresco controller in
        // place of the bundled background, which is why the background is null.
        SimpleDraweeView image = splash(5, 5).findViewById(R.id.splash_image);
        assertNull(image.getBackground());
        assertNotNull(image.getController());
        // older: ignored
        splashFile().delete();
        splash(5, 3);
        // When nothing should happen there is no condition to wait on, so a fixed 300 ms sleep
        // gives any download time to appear before the asserts.
        Thread.sleep(300);
        assertEquals(5, LocalCache.getInt("SPLASH_VERSION", -1));
        assertFalse(splashFile().exists());
        // 0: back to the bundled image
        splash(5, 0);
        assertEquals(0, LocalCache.getInt("SPLASH_VERSION", -1));
    }

    @Test
    public void introBeginOpensHomeAndIsRemembered() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.gallery);
        View dots = intro.findViewById(R.id.bottom_dot);
        TextView begin = intro.findViewById(R.id.intro_begin);
        // Three dots, one per intro page, while the begin button stays hidden on the first page.
        assertEquals(3, ((android.view.ViewGroup) dots).getChildCount());
        assertEquals(View.GONE, begin.getVisibility());
        // Index 2 is the last of the three pages; the 300 ms idle lets the page change run before
        // the visibility checks.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, begin.getVisibility());
        assertEquals(View.GONE, dots.getVisibility());
        begin.performClick();
        // The begin click stores INTRO_VERSION_03 as "1" and opens the home.
        assertEquals("1", PreferenceUtils.getString("INTRO_VERSION_03"));
        assertEquals(FundHomeActivity.class.getName(), nextStarted());
        assertTrue(intro.isFinishing());

        // A second launch with that preference set skips the pages and forwards straight to the
        // home, finishing at once.
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(FundHomeActivity.class.getName(), nextStarted());
        assertTrue(again.isFinishing());
    }

    private static int color(TextView title) {
        // Selection is checked only through this colour: blue for the selected tab's title, grey
        // for the others.
        return title.getCurrentTextColor();
    }

    @Test
    public void homeTabsSwitchAndRecolour() throws Exception {
        ActivityController<FundHomeActivity> controller = Robolectric.buildActivity(FundHomeActivity.class).setup();
        FundHomeActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.gjj_pager);
        int blue = app.getResources().getColor(R.color.gjj_text_blue_3);
        int grey = app.getResources().getColor(R.color.gjj_text_primary);
        TextView homeTitle = home.findViewById(R.id.gjj_home_text);
        TextView mineTitle = home.findViewById(R.id.gjj_mine_text);
        assertEquals("首页", homeTitle.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_tab_help_loan).getVisibility());
        // Five pages with the help-loan tab shown. wikiTabWithoutLoanAndShareResults shows the
        // count dropping to 4 and the user tab moving from index 4 to 3.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(blue, color(homeTitle));
        // every tab page is created and shows its layout
        for (int i = 0; i < 5; i++) {
            // A non-null view shows the adapter hands back fragments that are already attached and
            // inflated, not new unattached instances.
            assertNotNull(((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView());
        }

        // The user tab opens index 4; the idle lets the page switch and the recolouring run before
        // the colours are read.
        home.findViewById(R.id.layout_tab_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(blue, color(mineTitle));
        assertEquals(grey, color(homeTitle));
        home.findViewById(R.id.layout_tab_help_loan).performClick();
        // The help-loan tab maps to index 2, and the user title goes back to grey.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(grey, color(mineTitle));

        // a chosen city is saved and broadcast
        final CityChangeEvent[] changed = new CityChangeEvent[1];
        // An anonymous Otto subscriber catches the CityChangeEvent; the one-element array lets the
        // callback hand the event back to the test.
        Object listener = new Object() {
            @Subscribe
            public void on(CityChangeEvent event) {
                changed[0] = event;
            }
        };
        AppEventBus.getInstance().register(listener);
        // newIntent delivers CITY_SELECT to the running home. The listener is unregistered right
        // after, so the event must be posted during this call to be seen.
        controller.newIntent(new Intent(home, FundHomeActivity.class)
                .putExtra("CITY_SELECT", new SupportCity.ListEntity("310100", "上海", 2)));
        AppEventBus.getInstance().unregister(listener);
        assertEquals("310100", PreferenceUtils.getString("PARAMS_USER_CITYCODE"));
        assertEquals("上海", changed[0].getCity().ccityname);

        // login, logout and account change clear the home caches
        FundMainFragment.userDataLoaded = true;
        AppEventBus.getInstance().post(new LoginSuccessEvent());
        assertFalse(FundMainFragment.userDataLoaded);
        assertNull(EntryNavigator.cache);
    }

    @Test
    public void refreshShowsDialogThenLoginOrAddAccount() throws Exception {
        ActivityController<FundHomeActivity> controller = Robolectric.buildActivity(FundHomeActivity.class).setup();
        FundHomeActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.gjj_pager);
        // Starting on page 3 shows that a REFRESH of 111 also moves the pager back to page 0.
        pager.setCurrentItem(3);
        controller.newIntent(new Intent(home, FundHomeActivity.class).putExtra("REFRESH", 111));
        assertEquals(0, pager.getCurrentItem());
        // logged out: the login box
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("NORMAL_LOGIN_BOX"));
        // logged in without accounts: add an account
        JsonObject login = stub.login(stub.findUser("13800000001"));
        PreferenceUtils.putString("appId", login.get("appId").getAsString());
        PreferenceUtils.putString("accessToken", login.get("accessToken").getAsString());
        controller.newIntent(new Intent(home, FundHomeActivity.class).putExtra("REFRESH", 111));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertEquals(AddAccountActivity.class.getName(), nextStarted());
        // the refresh extra alone brings the dialog; other values do not
        Object before = ShadowDialog.getLatestDialog();
        controller.newIntent(new Intent(home, FundHomeActivity.class).putExtra("REFRESH", 1));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginFromRefreshDialogOnClassicHomeOpensAccountQuery() throws Exception {
        ActivityController<FundHomeActivity> controller = Robolectric.buildActivity(FundHomeActivity.class).setup();
        // Here the intent is built from the application context. The flow checks that a login
        // completing after the refresh dialog continues into GjjQueryActivity.
        controller.newIntent(new Intent(app, FundHomeActivity.class).putExtra("REFRESH", 111));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        // the login box logs the user in
        JsonObject login = stub.login(stub.findUser("13800000001"));
        PreferenceUtils.putString("appId", login.get("appId").getAsString());
        PreferenceUtils.putString("accessToken", login.get("accessToken").getAsString());
        // Posting LoginSuccessEvent by hand plays the part of the login box reporting success.
        AppEventBus.getInstance().post(new LoginSuccessEvent());
        await(() -> GjjQueryActivity.class.getName().equals(nextStarted()));
    }

    @Test
    public void refreshDialogQueriesTheAccountOfBusinessTypeZero() {
        PreferenceUtils.putString("accessToken", "token-1");
        // Two stored accounts, with the businessType 0 one listed second, so taking the first
        // entry would fail the check.
        LocalCache.put("ACCOUNT_INFO", "[{\"caccount\":\"1\",\"caddressCode\":\"110100\",\"businessType\":1},"
                + "{\"caccount\":\"2\",\"caddressCode\":\"440100\",\"businessType\":0}]");
        ActivityController<FundHomeActivity> controller = Robolectric.buildActivity(FundHomeActivity.class).setup();
        controller.newIntent(new Intent(app, FundHomeActivity.class).putExtra("REFRESH", 111));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        Intent query = shadowOf(app).getNextStartedActivity();
        // Other activities may be started first, so earlier queued starts are skipped until the
        // GjjQueryActivity intent turns up.
        while (query.getComponent() == null || !GjjQueryActivity.class.getName().equals(query.getComponent().getClassName())) {
            query = shadowOf(app).getNextStartedActivity();
        }
        // CACCOUNT "2" joined to ADDRESS_CODE "440100" gives "2440100", both fields of the second
        // account.
        assertEquals("2440100", query.getStringExtra("CACCOUNT") + query.getStringExtra("ADDRESS_CODE"));
    }

    @Test
    public void wikiTabWithoutLoanAndShareResults() throws Exception {
        // Setting this title before the home is built gives four pages. The help-loan tab is
        // hidden, the title shows on the loan tab, and the user tab moves from index 4 to 3.
        PreferenceUtils.putString("LOAN_PAGE_INFO_TITLE", "百科");
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.gjj_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("百科", ((TextView) home.findViewById(R.id.gjj_loan_text)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.layout_tab_help_loan).getVisibility());
        home.findViewById(R.id.layout_tab_user).performClick();
        assertEquals(3, pager.getCurrentItem());

        // a share through the dialog comes back as a toast
        new ShareDialog(home).showShare(home);
        // share_wechat launches an ACTION_SEND intent for a result. Feeding back RESULT_OK with
        // platform 0 and stCode 0 makes the activity show the success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        Intent send = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        shadowOf(home).receiveResult(send, Activity.RESULT_OK, new Intent().putExtra("platform", 0).putExtra("stCode", 0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushDeliversUnreadCountAndItsChanges() throws Exception {
        JsonObject login = stub.login(stub.findUser("13800000001"));
        // Only the access token from the stub login is stored here, unlike the refresh tests,
        // which also store appId.
        PreferenceUtils.putString("accessToken", login.get("accessToken").getAsString());
        // Both start at -1 so an event carrying 0 can be told apart from no event at all.
        final int[] unread = {-1};
        final int[] status = {-1};
        Object listener = new Object() {
            @Subscribe
            public void on(UnreadCountEvent event) {
                unread[0] = event.count;
            }

            @Subscribe
            public void on(MessageEvent event) {
                status[0] = event.getStatus();
            }
        };
        AppEventBus.getInstance().register(listener);
        // The service is given the websocket address listed in the stub's appConfig.
        String address = stub.data.getAsJsonObject("appConfig").getAsJsonObject("config").get("websocket").getAsString();
        // With push disabled in PushManager, start queues no service; after enabling it, the
        // second start goes through.
        PushManager.getInstance(app).setEnabled(false);
        CyPushService.start(app, address);
        assertNull(shadowOf(app).getNextStartedService());
        PushManager.getInstance(app).setEnabled(true);
        CyPushService.start(app, address);
        // Robolectric does not run a started service by itself, so the queued intent is turned
        // into a live service with create and startCommand.
        ServiceController<CyPushService> service = Robolectric.buildService(CyPushService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // An unread count of 2 arrives together with a MessageEvent of status 1; after the edit
        // below, both drop to 0.
        await(() -> unread[0] == 2);
        assertEquals(1, status[0]);
        // the user reads the messages: the stand-in pushes the new count
        synchronized (stub) {
            for (JsonElement m : stub.data.getAsJsonArray("messages")) {
                m.getAsJsonObject().addProperty("read", true);
            }
        }
        await(() -> unread[0] == 0);
        assertEquals(0, status[0]);
        // Destroying the service and unregistering the listener keep later pushes from reaching
        // the shared AppEventBus in other tests.
        service.destroy();
        AppEventBus.getInstance().unregister(listener);
    }
}
