/*
 * Groups the pull views of the classic home page. PullZoomRefreshLayout watches its scroll content
 * (a PullStretchLayout) and, on a pull down at the top, enlarges a PullContentClient's top part
 * and drives a CircleProgressBar through the states 0 (idle), 1 (pulling) and 2 (refreshing).
 * PullStretchLayout reports its scrolling and, on a pull up at its end, hands a stretch offset to
 * a StretchContentClient. Both turn the finger's travel into half as many pixels of pull. The zoom
 * layout takes a gesture only when it is idle or pulling and its content is at the top; the
 * stretch layout handles its own touches and still passes each one on to NestedScrollView.
 */
package com.lormevio.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import com.lormevio.fundgz.R;

/** The pull-to-refresh family of the classic home page. */
public final class PullRefreshLayout {
    /**
     * A holder for the nested types; it is never instantiated.
     */
    private PullRefreshLayout() {
    }

    /**
     * The top content of a PullZoomRefreshLayout: it grows while the page is pulled down and darkens
     * (a scrim) while the page is scrolled under the toolbar.
     */
    public interface PullContentClient {
        /**
         * PullZoomRefreshLayout passes itself here from setPullZoomContentClient.
         */
        void setScrollListener(com.lormevio.funds.ScrollListener scrollListener);

        boolean isDarkStatus();

        void setDarkStatus(boolean dark);

        /** 0 = clear, 1 = fully dark. */
        void setProgress(float progress);

        /** The height of the top part when not pulled; known before its views exist. */
        int getContentHeight();

        int getTopHeight();

        int getTopWidth();

        void setTopHeight(int height);

        void setTopWidth(int width);

        /**
         * zoom widens the top part past the layout by giving it equal negative left and right
         * margins.
         */
        void setTopMargins(int left, int top, int right, int bottom);
    }

    /** The bottom content of a PullStretchLayout: it stretches while the page is pulled up at its end. */
    public interface StretchContentClient {
        /** offset in px; ready when releasing now would open the next page. */
        void setStretchOffset(int offset, boolean ready);
    }

    /**
     * Scroll view of the home page. Pulling up at its end stretches the bottom content; releasing
     * past the threshold calls the refresh listener (the host opens the next page).
     */
    public static class PullStretchLayout extends NestedScrollView {
        private ScrollListener scrollListener;
        private SwipeRefreshLayout.OnRefreshListener refreshListener;
        private StretchContentClient client;
        /**
         * 60 dp in pixels, e.g. 120 px at density 2.
         */
        private final int threshold;
        /**
         * -1 means no anchor yet; the first move at the end takes its y as the anchor.
         */
        private float downY = -1;
        /**
         * Offset from the last move, checked on release to decide whether to refresh.
         */
        private int offset;

        public interface ScrollListener {
            /**
             * shouldStretch is isAtEnd() at the moment of the scroll.
             */
            void onScrolled(View view, int left, int top, int oldLeft, int oldTop, boolean shouldStretch);
        }

        public PullStretchLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            threshold = (int) (60 * getResources().getDisplayMetrics().density);
        }

        public void setScrollListener(ScrollListener scrollListener) {
            this.scrollListener = scrollListener;
        }

        public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
            this.refreshListener = listener;
        }

        public void setPullStretchContentClient(StretchContentClient client) {
            this.client = client;
        }

        /** True when the content is scrolled to its end. */
        public boolean isAtEnd() {
            // Also true when the content is shorter than the view, since then it cannot scroll at
            // all.
            return !canScrollVertically(1);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (scrollListener != null) {
                scrollListener.onScrolled(this, l, t, oldl, oldt, isAtEnd());
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // With no client, touches go straight to NestedScrollView and nothing stretches or
            // refreshes.
            if (client != null) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        // The anchor moves with the finger until the end is reached, so only
                        // travel past the end counts.
                        if (downY < 0 || !isAtEnd()) {
                            downY = ev.getY();
                        }
                        // The cast comes before the integer halving, and a pull back down clamps
                        // to 0. Example: anchor 800, finger at 560 gives (240)/2 = 120, which
                        // meets the 120 px threshold at density 2.
                        offset = Math.max(0, (int) (downY - ev.getY()) / 2);
                        client.setStretchOffset(offset, offset >= threshold);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // UP and CANCEL both refresh when the last move's offset has reached the
                        // threshold; the listener runs before the stretch is reset.
                        if (offset >= threshold && refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                        offset = 0;
                        downY = -1;
                        client.setStretchOffset(0, false);
                        break;
                }
            }
            // The scroll view always handles the event too, so it keeps scrolling while the
            // content stretches.
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Refresh layout of the home page. Pulling its scroll content down at the top zooms the top
     * content and, released past the threshold, refreshes (state 2) with the circle spinning.
     */
    public static class PullZoomRefreshLayout extends FrameLayout implements com.lormevio.funds.ScrollListener {
        private SwipeRefreshLayout.OnRefreshListener refreshListener;
        private PullStretchLayout.ScrollListener scrollViewListener;
        private PullStretchLayout footer;
        private PullContentClient client;
        private CircleProgressBar progressBar;
        private Callback stateCallback;
        /**
         * 0 idle, 1 pulling, 2 refreshing; isRefreshing reports state 2.
         */
        private int state = 0;
        /**
         * 80 dp in pixels, e.g. 240 px at density 3; both the spinner's progress and the refresh
         * decision are measured against it.
         */
        private final int threshold;
        private final int touchSlop;
        private float downY;
        /**
         * Current zoom in pixels; only zoom writes it, and setState reads it to animate back.
         */
        private int pull;

        public PullZoomRefreshLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            threshold = (int) (80 * getResources().getDisplayMetrics().density);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
            this.refreshListener = listener;
        }

        public void setScrollViewListener(PullStretchLayout.ScrollListener listener) {
            this.scrollViewListener = listener;
            // Either setter can be called first; both end with the footer holding the current
            // listener.
            if (footer != null) {
                footer.setScrollListener(listener);
            }
        }

        /** The scroll content whose top decides when a pull starts and whose scrolling is reported. */
        public void setPullZoomFooterEvent(PullStretchLayout footer) {
            this.footer = footer;
            // footer must not be null; it gets the current listener, which may still be null.
            footer.setScrollListener(scrollViewListener);
        }

        public void setPullZoomContentClient(PullContentClient client) {
            this.client = client;
            client.setScrollListener(this);
        }

        public void setCircleProgressBar(CircleProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        /** Shows the spinner and refreshes as if pulled. */
        public void autoRefresh() {
            // When already refreshing, setState finds no change into 2, so the listener is not
            // called twice.
            setState(2, true);
        }

        public boolean isRefreshing() {
            return state == 2;
        }

        /** Shows or hides the spinner without telling the refresh listener. */
        public void setRefreshing(boolean refreshing) {
            // Unlike setState, this neither calls the refresh listener nor shrinks the zoom.
            changeState(refreshing ? 2 : 0);
        }

        /** Ends the refresh; done, when given, runs once the spinner has stopped. */
        public void refreshComplete(Runnable done) {
            // The spinner stops at once, so done runs right away on this thread.
            setRefreshing(false);
            if (done != null) {
                done.run();
            }
        }

        @Override
        public void setState(int newState, boolean animate) {
            // Worked out before changeState overwrites state.
            boolean starts = newState == 2 && state != 2;
            changeState(newState);
            // Any state except 1 (pulling) shrinks a grown top part; e.g. pull 150 animates 150
            // down to 0 over 200 ms.
            if (pull > 0 && newState != 1) {
                if (animate) {
                    ValueAnimator back = ValueAnimator.ofInt(pull, 0);
                    back.setDuration(200);
                    back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            zoom((Integer) animation.getAnimatedValue());
                        }
                    });
                    back.start();
                } else {
                    zoom(0);
                }
            }
            // Called only on the change into 2, after the spinner has started and the shrink has
            // begun.
            if (starts && refreshListener != null) {
                refreshListener.onRefresh();
            }
        }

        @Override
        public void setStateCallback(Callback callback) {
            this.stateCallback = callback;
        }

        /**
         * The callback runs even when the state does not change, e.g. (0, 0) for
         * setRefreshing(false) while idle; state 1 leaves the spinner as it is.
         */
        private void changeState(int newState) {
            int oldState = state;
            state = newState;
            if (progressBar != null) {
                if (newState == 2) {
                    progressBar.start();
                } else if (newState == 0) {
                    progressBar.stop();
                }
            }
            if (stateCallback != null) {
                stateCallback.onStateChanged(newState, oldState);
            }
        }

        /** Grows the top content by px in height and proportionally in width, centred. */
        private void zoom(int px) {
            // pull is recorded even with no client, so setState still animates it back.
            pull = px;
            if (client == null) {
                return;
            }
            // Example: width 1080, base 600, px 120 gives height 720 and width 1080 * 720 / 600 =
            // 1296, with margins of -108 on each side; Math.max keeps a 0 base from dividing by
            // zero.
            int base = client.getContentHeight();
            if (px <= 0) {
                client.setTopHeight(base);
                client.setTopWidth(LayoutParams.MATCH_PARENT);
                client.setTopMargins(0, 0, 0, 0);
            } else {
                int width = getWidth() * (base + px) / Math.max(1, base);
                client.setTopHeight(base + px);
                client.setTopWidth(width);
                client.setTopMargins(-(width - getWidth()) / 2, 0, -(width - getWidth()) / 2, 0);
            }
        }

        private boolean atTop() {
            // With no footer the layout counts as at the top, so a pull can always start.
            return footer == null || !footer.canScrollVertically(-1);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // downY from ACTION_DOWN also serves onTouchEvent, so the distance there includes the
            // slop. Example: slop 16, a 20 px downward move is intercepted and gives a 10 px pull.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                return state != 2 && atTop() && ev.getY() - downY > touchSlop;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Halved, and an upward move clamps to 0. Example: 400 px of travel gives 200,
                    // so progress is 200/240 ≈ 0.83 at density 3.
                    int distance = Math.max(0, (int) (ev.getY() - downY) / 2);
                    // The first move enters state 1 once; after that the zoom follows the finger.
                    if (state != 1) {
                        changeState(1);
                    }
                    zoom(distance);
                    if (progressBar != null) {
                        progressBar.setProgress((float) distance / threshold);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // At or past the threshold the layout refreshes, which also shrinks the zoom;
                    // below it the layout returns to idle and shrinks.
                    setState(pull >= threshold ? 2 : 0, true);
                    return true;
            }
            // Returning true for ACTION_DOWN too keeps the gesture with this layout when no child
            // takes it.
            return true;
        }
    }

    /** Round refresh indicator: an arc that grows with the pull and spins while refreshing. */
    public static class CircleProgressBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        private final int size;
        private float progress;

        public CircleProgressBar(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            // 36 dp square; onMeasure ignores the parent's specs and always uses this size.
            size = (int) (36 * density);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * density);
            paint.setColor(getResources().getColor(R.color.gjj_text_blue));
            // Hidden until a pull or start() makes it visible.
            setVisibility(GONE);
        }

        /** 0..1 of the pull needed to refresh. */
        public void setProgress(float progress) {
            // Values above 1 draw a full circle; 0 or less hides the bar.
            this.progress = Math.min(1f, progress);
            setVisibility(progress > 0 ? VISIBLE : GONE);
            invalidate();
        }

        public void start() {
            // While spinning it shows an arc of 0.8 × 360 = 288°, turning once every 800 ms about
            // its centre.
            progress = 0.8f;
            setVisibility(VISIBLE);
            RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(800);
            spin.setRepeatCount(Animation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            startAnimation(spin);
        }

        public void stop() {
            clearAnimation();
            progress = 0;
            setVisibility(GONE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(size, size);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = paint.getStrokeWidth();
            // Inset by the stroke width so that the stroke stays inside the view.
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // -90 starts the arc at 12 o'clock, sweeping clockwise; e.g. progress 0.5 draws 180°.
            canvas.drawArc(bounds, -90, 360 * progress, false, paint);
        }
    }
}
