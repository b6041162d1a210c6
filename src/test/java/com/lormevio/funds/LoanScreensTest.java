/*
 * Hosts the loan-related fragments in a bare FragmentActivity and launches the loan guide,
 * calculator, city search and location activities under Robolectric. Each test gets a fresh
 * BackendStub and a city preset to 110100 in setUp. The file's own await runs the main looper one
 * task at a time against a 10-second deadline, because the help-loan page keeps reposting a scroll
 * step. Results are read from views, from the shadow application's started-activity queue, from
 * WebView shadows and, for the scroll step, from the looper's message list through reflection.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.*;

import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.data.SupportCity.ListEntity;
import com.lormevio.data.UserSoundData.UserSoundDataDetail;
import com.lormevio.fundgz.R;
import com.lormevio.stub.BackendStub;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.*;
import java.util.function.BooleanSupplier;

import static com.lormevio.utils.PreferenceUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** The loan tab, the help-loan page, the loan guide and calculator, and the city search. */
@RunWith(RobolectricTestRunner.class)
public class LoanScreensTest {
    private BackendStub stub;
    /**
     * The second city offered to the search, and the only one of the two that the typed text
     * selects.
     */
    private final ListEntity gz = new ListEntity("440100", "广州", 3);

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start(0);
        putString("API_BASE_URL", stub.baseUrl());
        // The loan guide tests depend on this code: the stored result is read under a key ending
        // in 110100.
        putString("PARAMS_USER_CITYCODE", "110100");
        putString("PARAMS_USER_CITY", "北京");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Task by task: the help-loan scroller reposts itself, so idle() never ends. */
    private static void await(BooleanSupplier done) throws Exception {
        // Each pass checks the condition, fails through assertTrue once 10 seconds have passed,
        // runs one queued main-looper task, then sleeps 2 ms so background threads can progress.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(2)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists by the time the activity
        // is returned.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent next() {
        // Consumes one queued start and returns null when none is left.
        return shadowOf(getApplication()).getNextStartedActivity();
    }

    @Test
    public void loanTabLoadsStoredUrlAndFollowsTabUpdate() {
        putString("LOAN_PAGE_INFO_URL", "http://loan.example/");
        FragmentActivity activity = host(new LoanWebFragment());
        WebView web = activity.findViewById(R.id.loan_web_view);
        // The stored LOAN_PAGE_INFO_URL is loaded at creation; a HomeTabUpdateEvent posted on the
        // bus then replaces both the URL and the title in the open page.
        assertEquals("http://loan.example/", shadowOf(web).getLastLoadedUrl());
        HomeTabUpdateEvent event = new HomeTabUpdateEvent();
        event.pageUrl = "http://wiki.example/";
        event.title = "百科";
        AppEventBus.getInstance().post(event);
        assertEquals(event.pageUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals("百科", text(activity, R.id.loan_fragment_title));
    }

    @Test
    public void loanPageGetsTheTokenOnlyOnItsOwnHost() throws Exception {
        putString("LOAN_PAGE_INFO_URL", "http://loan.example/");
        putString("accessToken", "token-1");
        WebView web = host(new LoanWebFragment()).findViewById(R.id.loan_web_view);
        // The page's JavaScript interface is registered as FundAndroid; jsGetToken is called
        // through reflection the way page script would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("FundAndroid");
        Method token = bridge.getClass().getMethod("jsGetToken");
        token.setAccessible(true);
        // Calling onPageStarted directly sets the current page. On the stored URL's host the token
        // comes back; on another host the result is an empty string.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://loan.example/apply", null);
        assertEquals("token-1", token.invoke(bridge));
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/", null);
        assertEquals("", token.invoke(bridge));
    }

    /** Scroll steps of the fragment queued on the main looper. */
    private static int scrollers(HelpLoanFragment fragment) {
        int count = 0;
        // Walks the main queue's linked Message list through the hidden mMessages and next fields.
        // Only messages whose callback is this fragment's own forwardScroller instance are
        // counted.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            count += m.getCallback() == fragment.forwardScroller ? 1 : 0;
        }
        return count;
    }

    @Test
    public void helpLoanListScrollsOnceAndOnlyWhileShown() throws Exception {
        // the server's answer reaches a page already swiped away: nothing scrolls
        HelpLoanFragment hidden = new HelpLoanFragment();
        ListView list = host(hidden).findViewById(R.id.tv_sound);
        // The page is hidden right after it is added, so the server answer arrives at a page that
        // is not shown.
        hidden.setUserVisibleHint(false);
        await(() -> list.getAdapter() != null);
        assertEquals(0, scrollers(hidden));
        // shown from the cache: one scroller, and the list starts past its first rows so it can wrap
        HelpLoanFragment shown = new HelpLoanFragment();
        ListView sounds = host(shown).findViewById(R.id.tv_sound);
        // Counted right after hosting, before await runs any task, so the cached data alone has
        // already queued exactly one step.
        assertEquals(1, scrollers(shown));
        await(() -> sounds.getChildCount() > 0);
        assertTrue(sounds.getFirstVisiblePosition() > 2);
    }

    @Test
    public void helpLoanShowsServerDataAndAsksLoginToApply() throws Exception {
        FragmentActivity activity = host(new HelpLoanFragment());
        ListView sounds = activity.findViewById(R.id.tv_sound);
        // The adapter and the apply count both come from the server answer; item 4 then confirms
        // the list follows the stub's data.
        await(() -> sounds.getAdapter() != null && text(activity, R.id.tv_applyNumber).contains("1024"));
        assertEquals("王先生", ((UserSoundDataDetail) sounds.getAdapter().getItem(4)).name);
        activity.findViewById(R.id.tv_apply).performClick();
        // Without a token, the apply click opens the login box and shows a toast.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("NORMAL_LOGIN_BOX") != null);
        assertEquals("请登录后再操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loanGuideShowsStoredAndNewCalculation() {
        putString("LOCAL_LOAN_CALC_RESULT_KEY_110100", "250000");
        LoanGuideActivity guide = buildActivity(LoanGuideActivity.class).setup().get();
        assertEquals("您最高可贷250000元", text(guide, R.id.iv_loan_money));
        guide.findViewById(R.id.loan_guide_resubmit).performClick();
        Intent calc = next();
        // Three inputs per round go to balance, deposit and years. 500, 300 and 10 give the first
        // message; 20000, 1000 and 20 give the 176305 result.
        String[] inputs = {"500", "300", "10", "20000", "1000", "20"};
        String[] shown = {"您的公积金额度不足", "您最高可贷176305元"};
        int[] ids = {R.id.et_calc_balance, R.id.et_calc_deposit, R.id.et_calc_years};
        for (int i = 0; i < 2; i++) {
            // Both rounds launch a calculator page from the same queued intent. Its result is
            // written back to the guide that stays open, and the guide's text is read after each
            // submit.
            Activity page = buildActivity(LoanCalcActivity.class, calc).setup().get();
            for (int k = 0; k < 3; k++) {
                ((EditText) page.findViewById(ids[k])).setText(inputs[i * 3 + k]);
            }
            page.findViewById(R.id.tv_calc_submit).performClick();
            assertEquals(shown[i], text(guide, R.id.iv_loan_money));
        }
    }

    @Test
    public void failedGuideDetailsKeepTheCalculation() throws Exception {
        putString("LOCAL_LOAN_CALC_RESULT_KEY_110100", "250000");
        putString("accessToken", "token-1");
        // Requests go to port 1 on the loopback address, where the details request is expected to
        // fail; the stored 250000 must survive that failure.
        putString("API_BASE_URL", "http://127.0.0.1:1/");
        LoanGuideActivity guide = buildActivity(LoanGuideActivity.class).setup().get();
        // Fifty rounds of a 10 ms sleep and a looper idle give the failing request roughly half a
        // second to report back on the main thread.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("您最高可贷250000元", text(guide, R.id.iv_loan_money));
    }

    @Test
    public void searchPickReachesTargetAndLoanWebSavesCity() {
        // Built first so the pick from the last round can be passed to its onNewIntent.
        LoanLocationWebActivity web = buildActivity(LoanLocationWebActivity.class).setup().get();
        String[] targets = {"FundHome", "AddAccount", "Forum", "LoanLocationWeb"};
        Intent out = null;
        // CITY_SEARCH_FROM values 0 to 3 each send the pick to the matching entry of targets, with
        // the chosen city in CITY_SELECT.
        for (int from = 0; from < 4; from++) {
            SearchCityActivity search = buildActivity(SearchCityActivity.class, new Intent().putExtra("CITY_SEARCH_FROM",
                    from).putExtra("CITY_LIST", new ArrayList<>(Arrays.asList(new ListEntity("1", "北京", 1), gz)))).setup().get();
            ((EditText) search.findViewById(R.id.et_search_city)).setText("广");
            ListView list = search.findViewById(R.id.lv_search_result);
            assertEquals(1, list.getAdapter().getCount());
            // The result row is built straight from the adapter and clicked, so no layout pass of
            // the list is needed.
            list.getAdapter().getView(0, null, list).performClick();
            out = next();
            assertTrue(out.getComponent().getClassName().endsWith(targets[from] + "Activity"));
            assertEquals("广州", ((ListEntity) out.getSerializableExtra("CITY_SELECT")).ccityname);
        }
        // The last round's intent, the one aimed at LoanLocationWebActivity, is handed to the
        // page, which then saves the city code and shows the name.
        web.onNewIntent(out);
        assertEquals("440100", getCityCode());
        assertEquals("广州", text(web, R.id.gjj_location_view));
    }
}
