/*
 * Tests AddAccountActivity under Robolectric against a BackendStub server that each test starts
 * fresh, with preferences pointing the app at it and holding a logged-in session. Each test opens
 * the activity for a city code and waits until the fragment in fl_add_account has built its input
 * rows from the server's answer. It then fills fields, clicks views and checks text, toasts,
 * dialogs and started intents. The helpers form, inputs and names read the current form, and await
 * polls a condition while moving the main looper forward. The SMS code the app asked for is read
 * straight from stub.codes.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.data.SupportCity;
import com.lormevio.fundgz.R;
import com.lormevio.stub.BackendStub;
import com.lormevio.ui.ErrorGuideDialog;
import com.lormevio.ui.RefreshLayout;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.lormevio.funds.ServiceFragmentTest.nextStarted;
import static com.lormevio.funds.ServiceFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Binding a fund account through AddAccountActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GjjAddAccountTest {
    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server and its own
     * stored codes.
     */
    private BackendStub stub;
    /**
     * Access token of the logged-in user; the stub files this session's SMS code under "gjjsms:" +
     * token.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub choose a free port, and baseUrl reports that port. It must be
        // written to preferences before any activity is opened.
        stub = BackendStub.start(0);
        PreferenceUtils.putString("API_BASE_URL", stub.baseUrl());
        // Logs in at the stub directly as the user with this mobile number. The following lines
        // copy appId and accessToken into preferences so the activity starts out logged in.
        JsonObject login = stub.login(stub.findUser("13800000002"));
        token = login.get("accessToken").getAsString();
        PreferenceUtils.putString("appId", login.get("appId").getAsString());
        PreferenceUtils.putString("accessToken", token);
        PreferenceUtils.putString("LOCAL_USER_INFO_MOBILENO_KEY", "13800000002");
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the port and the stub's threads are released before the
        // next test.
        stub.stop();
    }

    /** Waits with the main clock running, so delayed posts and timer ticks arrive. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The 10-second limit is wall time. Each round sleeps 20 ms so the stub's threads can
        // answer, then moves the paused main looper 100 ms. For example, 50 rounds take about 1 s
        // of real time but 5 s of main-clock time, so countdown ticks pass quickly.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is the only way out of the loop other than
                // the condition holding.
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static ActivityController<AddAccountActivity> open(String city) {
        Intent intent = AddAccountActivity.createIntent(RuntimeEnvironment.getApplication(), city, 0);
        // setup takes the activity through create, start, resume and visible, so its fragment
        // already has a view when form is called.
        return Robolectric.buildActivity(AddAccountActivity.class, intent).setup();
    }

    private static View form(ActivityController<AddAccountActivity> host) {
        // Returns the view of whichever fragment fills fl_add_account right now. After a city
        // change this is a new fragment, so callers that wait across a change call form again
        // inside the condition.
        Fragment fragment = host.get().getSupportFragmentManager().findFragmentById(R.id.fl_add_account);
        return fragment.getView();
    }

    private static List<EditText> inputs(View form) {
        List<EditText> edits = new ArrayList<>();
        ViewGroup group = form.findViewById(R.id.gjj_login_inputs);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Rows without an input_edittxt are skipped, so index i in the result is the i-th text
            // field, not the i-th child.
            EditText edit = group.getChildAt(i).findViewById(R.id.input_edittxt);
            if (edit != null) {
                edits.add(edit);
            }
        }
        return edits;
    }

    private static List<String> names(View form) {
        List<String> names = new ArrayList<>();
        ViewGroup group = form.findViewById(R.id.gjj_login_inputs);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).findViewById(R.id.input_name) != null) {
                // Label texts come back in child order, read through ServiceFragmentTest.text;
                // rows without an input_name add nothing.
                names.add(text(group.getChildAt(i), R.id.input_name));
            }
        }
        return names;
    }

    private static void fill(View form, String... values) {
        List<EditText> edits = inputs(form);
        // Only the first values.length fields are set, and later fields keep their text. More
        // values than fields throws IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) {
            edits.get(i).setText(values[i]);
        }
    }

    @Test
    public void configBuildsTabsAndInputsAndSubmitNeedsEveryField() throws Exception {
        final View form = form(open("110100"));
        // The rows are built only after the config answer arrives, so the form starts empty and
        // the test waits for this city's three rows.
        await(() -> inputs(form).size() == 3);
        ViewGroup tabs = form.findViewById(R.id.gjj_type_linear);
        assertEquals(3, tabs.getChildCount());
        assertEquals("公积金账号", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("[账   号：, 密   码：, 验证码：]", names(form).toString());
        // The second row is the password field and is shown masked.
        assertTrue(inputs(form).get(1).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("账号为12位公积金账号\n初始密码为身份证后六位",
                text(((ViewGroup) form.findViewById(R.id.gjj_regards_layout)).getChildAt(0), R.id.gjj_regards_summary));

        View submit = form.findViewById(R.id.gjj_login_submit);
        // With the third field still empty, submit must not be clickable; once all three are
        // filled it becomes clickable.
        fill(form, "110012345678", "123456");
        assertFalse(submit.isClickable());
        fill(form, "110012345678", "123456", "1234");
        assertTrue(submit.isClickable());

        // The third tab replaces the rows with a set whose last row has a send button, and submit
        // is expected to be unclickable again.
        tabs.getChildAt(2).performClick();
        assertEquals("[身份证号：, 手机号：, 短信验证码：]", names(form).toString());
        assertEquals("获取验证码", text(form, R.id.input_sendbtn));
        assertFalse(submit.isClickable());
    }

    @Test
    public void offlinePullStopsItsSpinner() throws Exception {
        ActivityController<AddAccountActivity> host = open("110100");
        await(() -> inputs(form(host)).size() == 3);
        // With no active network the refresh is expected to end at once, which is why the spinner
        // is checked without waiting.
        shadowOf((ConnectivityManager) host.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RefreshLayout refresh = form(host).findViewById(R.id.refresh_layout);
        refresh.autoRefresh();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void smsCodeSubmitBindsTheAccountAndOpensTheQuery() throws Exception {
        ActivityController<AddAccountActivity> host = open("110100");
        final View form = form(host);
        await(() -> inputs(form).size() == 3);
        ((ViewGroup) form.findViewById(R.id.gjj_type_linear)).getChildAt(2).performClick();
        // Only the ID and mobile fields are filled before the send click asks the stub for an SMS
        // code.
        fill(form, "110101199001011234", "13800000001");
        form.findViewById(R.id.input_sendbtn).performClick();
        // A label ending in the seconds suffix shows that the countdown has started; while it
        // runs, the button must not be clickable.
        await(() -> text(form, R.id.input_sendbtn).endsWith("秒"));
        assertFalse(form.findViewById(R.id.input_sendbtn).isClickable());
        // The third field gets the code the stub stored for this session's request.
        fill(form, "110101199001011234", "13800000001", stub.codes.get("gjjsms:" + token));
        form.findViewById(R.id.gjj_login_submit).performClick();

        // A successful bind finishes the activity, shows a toast and starts the query screen;
        // nextStarted returns that intent.
        await(() -> host.get().isFinishing());
        assertEquals("账户绑定成功", ShadowToast.getTextOfLatestToast());
        Intent query = nextStarted();
        assertEquals(GjjQueryActivity.class.getName(), query.getComponent().getClassName());
        // Built from the captured intent, so it queries the newly bound account; balances load
        // asynchronously, hence the wait for two rows.
        final GjjQueryActivity activity = Robolectric.buildActivity(GjjQueryActivity.class, query).setup().get();
        final ViewGroup balances = activity.findViewById(R.id.ll_query_balances);
        await(() -> balances.getChildCount() == 2);
        assertEquals("北京", text(activity.getWindow().getDecorView(), R.id.tv_query_city));
        assertEquals("110012345678", text(activity.getWindow().getDecorView(), R.id.tv_query_account));
        assertEquals("23456.78", text(balances.getChildAt(0), R.id.tv_balance_value));
    }

    @Test
    public void closingTheFormStopsTheSmsCountdown() throws Exception {
        ActivityController<AddAccountActivity> host = open("110100");
        final View form = form(host);
        await(() -> inputs(form).size() == 3);
        ((ViewGroup) form.findViewById(R.id.gjj_type_linear)).getChildAt(2).performClick();
        fill(form, "110101199001011234", "13800000001");
        form.findViewById(R.id.input_sendbtn).performClick();
        await(() -> text(form, R.id.input_sendbtn).endsWith("秒"));
        // a tick queued while the form closes is dropped
        Thread.sleep(1100);
        host.pause().stop().destroy();
        // Idling two more seconds runs any tick still posted after destroy; the test passes as
        // long as none of them throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void wrongFieldsShowTheMessageThenTheErrorGuide() throws Exception {
        final View form = form(open("110100"));
        await(() -> inputs(form).size() == 3);
        ((ViewGroup) form.findViewById(R.id.gjj_type_linear)).getChildAt(2).performClick();
        // Two failed submits: the first is expected to show only a toast, and the second brings up
        // ErrorGuideDialog.
        for (int attempt = 0; attempt < 2; attempt++) {
            fill(form, "110101199001011234", "13800000001");
            // Removing the previous code lets the wait below see only the code sent in this round.
            stub.codes.remove("gjjsms:" + token);
            form.findViewById(R.id.input_sendbtn).performClick();
            await(() -> stub.codes.containsKey("gjjsms:" + token));
            // The ID number is changed before submit, and the test expects the stub to reject the
            // login.
            fill(form, "110101199009999999", "13800000001", stub.codes.get("gjjsms:" + token));
            // Clearing toasts keeps the first round's wait from matching an older toast.
            ShadowToast.reset();
            form.findViewById(R.id.gjj_login_submit).performClick();
            if (attempt == 0) {
                await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(ShadowDialog.getLatestDialog() instanceof ErrorGuideDialog);
            }
        }
        await(() -> ShadowDialog.getLatestDialog() instanceof ErrorGuideDialog);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals("登录失败", text(guide.getWindow().getDecorView(), R.id.tv_error_guide_title));
        assertEquals("找回密码", ((TextView) ((ViewGroup) guide.findViewById(R.id.ll_error_guide_buttons)).getChildAt(0)).getText());
    }

    @Test
    public void savedValuesComeBackExceptPasswords() throws Exception {
        ActivityController<AddAccountActivity> host = open("440100");
        final View form = form(host);
        // This city's config gives two rows, account and password.
        await(() -> inputs(form).size() == 2);
        fill(form, "440100998877", "654321");
        // The first form is closed completely before the same city is reopened.
        host.pause().stop().destroy();

        final View again = form(open("440100"));
        await(() -> inputs(again).size() == 2);
        assertEquals("440100998877", inputs(again).get(0).getText().toString());
        // The account comes back, but the password field stays empty.
        assertEquals("", inputs(again).get(1).getText().toString());
    }

    @Test
    public void cityFromTheSearchReplacesTheForm() throws Exception {
        ActivityController<AddAccountActivity> host = open("110100");
        await(() -> inputs(form(host)).size() == 3);
        // CITY_SEARCH_FROM and CITY_SELECT play the part of a city search result. The form
        // fragment is replaced, so form(host) is looked up again on every poll.
        host.newIntent(new Intent().putExtra("CITY_SEARCH_FROM", 1)
                .putExtra("CITY_SELECT", new SupportCity.ListEntity("440100", "广州", 3)));
        await(() -> inputs(form(host)).size() == 2);
        assertEquals("广州", ((TextView) host.get().findViewById(R.id.tv_add_account_city)).getText().toString());
    }

    @Test
    public void maintenanceAndUnsupportedCitiesHideTheForm() throws Exception {
        final View form = form(open("310100"));
        final TextView notify = form.findViewById(R.id.tv_notify_service);
        // For this city the normal form is hidden and the notify button is shown together with the
        // status text.
        await(() -> form.findViewById(R.id.gjj_accout_normal).getVisibility() == View.GONE
                && notify.getVisibility() == View.VISIBLE);
        assertEquals("系统升级维护中，预计明日恢复", text(form, R.id.iv_service_status));
        notify.performClick();
        // The wait needs the button enabled again and showing had_set_notify_service, so the
        // notify request has to finish first.
        await(() -> notify.isEnabled() && notify.getText().toString().equals(
                RuntimeEnvironment.getApplication().getString(R.string.had_set_notify_service)));

        final View other = form(open("330100"));
        // This city hides the form and shows the status, but offers no notify button.
        await(() -> other.findViewById(R.id.gjj_accout_normal).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, other.findViewById(R.id.iv_service_status).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.tv_notify_service).getVisibility());
    }
}
