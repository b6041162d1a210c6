package com.lormevio.funds;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.fundgz.R;
import com.lormevio.stub.BackendStub;
import com.lormevio.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do, with Robolectric as the device: `mvn -q test -Dtest=StartApp`
 * (add -DNEW_HOME=true, or -DHOME_STYLE=0..4, to pick the home variant).
 * It does only the host's part: starts the backend stand-in, launches the launcher activity, runs
 * what the app asks to start, lets the clock pass, taps begin on the intro's last page, and prints
 * what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void start() throws Exception {
        BackendStub stub = BackendStub.start(0);
        PreferenceUtils.putString("API_BASE_URL", stub.baseUrl());
        for (String setting : new String[]{"NEW_HOME", "HOME_STYLE"}) {
            if (System.getProperty(setting) != null) {
                PreferenceUtils.putString(setting, System.getProperty(setting));
            }
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        pass(1500);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, nextActivity()).setup().get();
        ViewPager pages = intro.findViewById(R.id.gallery);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        pass(300);
        intro.findViewById(R.id.intro_begin).performClick();
        Activity home = Robolectric.buildActivity(FundHomeActivity.class, nextActivity()).setup().get();
        pass(2000);

        List<String> tabs = new ArrayList<>();
        for (int id : new int[]{R.id.gjj_home_text, R.id.gjj_loan_text, R.id.gjj_help_text, R.id.gjj_payment_text, R.id.gjj_mine_text}) {
            TextView tab = home.findViewById(id);
            if (tab.isShown()) {
                tabs.add(tab.getText().toString());
            }
        }
        System.out.println("tabs: " + tabs);
        List<String> texts = new ArrayList<>();
        ViewPager pager = home.findViewById(R.id.gjj_pager);
        collect(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView(), texts);
        System.out.println("home shows: " + texts);
        stub.stop();
    }

    private Intent nextActivity() {
        return host.getNextStartedActivity();
    }

    /** Lets the clock run for millis in real time, starting the services the app asks for. */
    private void pass(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent service; (service = host.getNextStartedService()) != null; ) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
