/*
 * Gives every screen the same lifecycle plumbing. onCreate reads the intent through handleIntent
 * and joins the event bus. onDestroy emits DESTROY, leaves the bus and hides the loading dialog.
 * Streams composed with bindUntilEvent end when their event reaches the private lifecycle subject.
 * The remaining helpers give toasts, a network check, a reused loading dialog and click wiring by
 * view id.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lormevio.common.AppEventBus;
import com.lormevio.fundgz.R;
import com.lormevio.rx.rxlife.event.ActivityLifecycleEvent;
import com.lormevio.utils.NetworkUtils;
import com.lormevio.utils.PreferenceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of every screen: registers on the event bus while it lives, reads its intent in
 * handleIntent before the subclass builds views, cuts bound requests at DESTROY, and closes on a
 * swipe from the left edge unless isSwipeBackEnabled says no.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate, and null until then.
     */
    protected Context mContext;

    /**
     * Only onDestroy feeds it, and only with DESTROY; being a BehaviorSubject it replays that
     * event, so a stream bound to DESTROY after destruction ends at once.
     */
    private final BehaviorSubject<ActivityLifecycleEvent> lifecycle = BehaviorSubject.create();
    private ProgressDialog loadingDialog;
    /**
     * -1 means no swipe began inside the left edge band.
     */
    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs before a subclass's setContentView, so fields set from the intent are ready when
        // views and requests are built.
        handleIntent(getIntent());
        AppEventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Emitted first, so bound requests stop before the screen is torn down and no callback
        // reaches it afterwards.
        lifecycle.onNext(ActivityLifecycleEvent.DESTROY);
        AppEventBus.getInstance().unregister(this);
        dismissLoadingDialog();
        super.onDestroy();
    }

    protected void handleIntent(Intent data) {
    }

    /**
     * takeUntil ends the stream at the first event equal to the given one; other events pass
     * without effect.
     */
    public <T> ObservableTransformer<T, T> bindUntilEvent(final ActivityLifecycleEvent event) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.takeUntil(lifecycle.filter(new Predicate<ActivityLifecycleEvent>() {
                    @Override
                    public boolean test(ActivityLifecycleEvent current) {
                        return current == event;
                    }
                }));
            }
        };
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    // A swipe that starts within the left 5 % of the window and ends a third of the width further
    // right closes the screen.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnabled()) {
            int width = getWindow().getDecorView().getWidth();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // With a width of 1080 the band is x < 54: a DOWN at 30 is kept, while one at 200
                // resets to -1.
                swipeStartX = ev.getX() < width * 0.05f ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0
                    && ev.getX() - swipeStartX > width / 3f) {
                // An UP after a DOWN at 30 closes only past x 390 (more than 360 further right);
                // returning true keeps that UP from reaching any view. Only the DOWN and UP
                // positions count, and moves are ignored.
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected boolean isLoggedIn() {
        return PreferenceUtils.isLoggedIn(this);
    }

    /**
     * When offline it toasts and returns false, and callers then skip their request.
     */
    protected boolean checkNetwork() {
        if (NetworkUtils.isNetworkAvailable()) {
            return true;
        }
        showToast(R.string.gjj_network_not_connected);
        return false;
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // Shows msg, or the resId text when msg is empty
    protected void showToastOrDefault(String msg, int resId) {
        if (TextUtils.isEmpty(msg)) {
            showToast(resId);
        } else {
            showToast(msg);
        }
    }

    /**
     * Created and given its message on first use, then reused.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.gjj_data_loading));
        }
        loadingDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void openActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    /** Clicks on these views go to onClick. */
    protected void setClickListeners(int... ids) {
        for (int id : ids) {
            // Call after setContentView; an id missing from the content view gives null here and
            // throws.
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
