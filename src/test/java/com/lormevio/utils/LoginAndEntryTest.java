/*
 * Tests the login box dialog shown through LoginDialogs, and the routing of home entries by
 * EntryNavigator, in a bare FragmentActivity with a BackendStub per test. The test instance
 * registers on the app event bus and counts LoginSuccessEvent posts. The login tests type into the
 * box's fields, found through the fragment tagged NORMAL_LOGIN_BOX, and poll with waitFor. The
 * routing test checks the intent EntryNavigator starts for web, intent-URI, grouped and
 * login-guarded entries.
 */
package com.lormevio.utils;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundgz.R;
import com.lormevio.funds.InstrumentActivity;
import com.lormevio.funds.CarInsuranceActivity;
import com.lormevio.funds.WebActivity;
import com.lormevio.stub.BackendStub;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login box against the backend stand-in, and where EntryNavigator sends an entry. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndEntryTest {
    private BackendStub stub;
    private FragmentActivity activity;
    private FragmentManager fm;
    /**
     * Counted by onLogin; a successful password login must raise it to exactly 1.
     */
    private int loginEvents;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start(0);
        PreferenceUtils.putString("API_BASE_URL", stub.baseUrl());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
        // onLogin carries @Subscribe, so the bus delivers LoginSuccessEvent to this instance from
        // here on.
        AppEventBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Subscribe
    public void onLogin(LoginSuccessEvent event) {
        loginEvents++;
    }

    /**
     * Runs up to 250 rounds of idle then a 20 ms sleep, about 5 seconds, stopping early once done
     * is true. The final assert turns a timeout into a plain assertion failure.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Runs pending transactions first so a box just shown is found. It throws if no box is
     * attached.
     */
    private View box() {
        fm.executePendingTransactions();
        return fm.findFragmentByTag("NORMAL_LOGIN_BOX").getView();
    }

    private EditText field(int id) {
        return box().findViewById(id);
    }

    @Test
    public void passwordLoginStoresTheUser() throws Exception {
        // checkLogin returns false while logged out and shows the login box that the following
        // lines type into.
        assertFalse(LoginDialogs.checkLogin(fm));
        field(R.id.login_box_mobile).setText("13800000001");
        final EditText secret = field(R.id.login_box_secret);
        // Typing the number leads the box to look the user up. User 1 has a password, so the
        // secret field becomes a password input and the send-code button stays hidden.
        waitFor(() -> (secret.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        assertEquals(View.GONE, box().findViewById(R.id.login_box_send_code).getVisibility());

        secret.setText("wrong1");
        box().findViewById(R.id.login_box_submit).performClick();
        // A wrong password gives the server's error toast and stores no session.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PreferenceUtils.isLoggedIn(activity));

        secret.setText("abc123");
        box().findViewById(R.id.login_box_submit).performClick();
        waitFor(() -> PreferenceUtils.isLoggedIn(activity));
        assertEquals("13800000001", PreferenceUtils.getString("LOCAL_USER_INFO_MOBILENO_KEY"));
        assertFalse(PreferenceUtils.getString("appId").isEmpty());
        // Exactly one login event, and the box removed once its transaction runs.
        assertEquals(1, loginEvents);
        fm.executePendingTransactions();
        assertNull(fm.findFragmentByTag("NORMAL_LOGIN_BOX"));
        assertTrue(LoginDialogs.checkLogin(fm));
    }

    @Test
    public void numberWithoutPasswordLogsInWithSmsCode() throws Exception {
        // The box opens prefilled with a number that has no password, so the send-code button
        // appears. The code the stub then stores for that number is typed as the secret.
        LoginDialogs.showLoginDialog(fm, LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "13800000002", null, false);
        final View send = box().findViewById(R.id.login_box_send_code);
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        send.performClick();
        waitFor(() -> stub.codes.containsKey("sms:13800000002"));
        field(R.id.login_box_secret).setText(stub.codes.get("sms:13800000002"));
        box().findViewById(R.id.login_box_submit).performClick();
        waitFor(() -> PreferenceUtils.isLoggedIn(activity));
        assertEquals("13800000002", PreferenceUtils.getString("LOCAL_USER_INFO_MOBILENO_KEY"));
    }

    @Test
    public void entriesOpenTheirTargets() throws Exception {
        // The constructor takes type, login check and title; type 0 with a URL target opens
        // WebActivity with the URL as WEBPAGE_URL.
        GjjHomeEntryItemData web = new GjjHomeEntryItemData(0, 0, "政策");
        web.setTarget("http://news.example/policy.html");
        EntryNavigator.navigate(activity, fm, web);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://news.example/policy.html", next.getStringExtra("WEBPAGE_URL"));

        GjjHomeEntryItemData screen = new GjjHomeEntryItemData(1, 0, "车险计算");
        // The intent URI names a component in another package, yet the started intent uses this
        // app's package with the named class. The URI's S.FROM extra is kept, and the
        // android_param key=value pair is added as a string extra.
        screen.setTarget("intent:#Intent;component=pkg/" + CarInsuranceActivity.class.getName() + ";S.FROM=home;end");
        screen.setAndroid_param("CITY_CODE=110100");
        EntryNavigator.navigate(activity, fm, screen);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName(), next.getComponent().getPackageName());
        assertEquals(CarInsuranceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home", next.getStringExtra("FROM"));
        assertEquals("110100", next.getStringExtra("CITY_CODE"));

        // An entry with children opens InstrumentActivity with its title and the child list,
        // without any target set on the group.
        GjjHomeEntryItemData group = new GjjHomeEntryItemData(1, 0, "金融工具");
        group.childArray = new ArrayList<>();
        group.childArray.add(web);
        EntryNavigator.navigate(activity, fm, group);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstrumentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("金融工具", next.getStringExtra("PARAM_PAGE_TITLE"));
        assertEquals(1, ((ArrayList<?>) next.getSerializableExtra("childArray")).size());

        // logincheck 1 while logged out: the login box instead of the screen
        GjjHomeEntryItemData query = new GjjHomeEntryItemData(1, 1, "公积金查询");
        // Login check 1 with no session: no activity starts, and the login box is added instead.
        query.setTarget(screen.getTarget());
        EntryNavigator.navigate(activity, fm, query);
        assertNull(shadowOf(activity).getNextStartedActivity());
        fm.executePendingTransactions();
        assertTrue(fm.findFragmentByTag("NORMAL_LOGIN_BOX").isAdded());
    }
}
