package com.lormevio.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a button, e.g. the "get SMS code" one: while counting it is disabled and shows
 * the seconds left through the counting text; at the end (or finish()) it is enabled again with
 * the finish text.
 */
public class CountDownController {
    private final Context context;
    private final TextView button;
    private final int countingTextRes;
    private final String finishText;
    private final Timer timer;

    private CountDownController(Builder builder) {
        context = builder.context;
        button = builder.button;
        countingTextRes = builder.countingTextRes;
        finishText = builder.finishText;
        timer = new Timer(builder.totalTime * 1000L, builder.interval * 1000L);
    }

    public void start() {
        button.setEnabled(false);
        timer.start();
    }

    public Timer getTimer() {
        return timer;
    }

    /** Stops counting, e.g. when the screen closes. */
    public void release() {
        timer.cancel();
    }

    public class Timer extends CountDownTimer {
        Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // rounded up, so a 60 s count starts at 60
            button.setText(context.getString(countingTextRes, String.valueOf((millisUntilFinished + 999) / 1000)));
        }

        @Override
        public void onFinish() {
            button.setEnabled(true);
            button.setText(finishText);
        }

        /** Ends the count now, as if the time was up. */
        public void finish() {
            onFinish();
        }
    }

    public static class Builder {
        private final Context context;
        private final TextView button;
        private int totalTime;
        private int interval;
        private int countingTextRes;
        private String finishText;

        public Builder(Context context, TextView button) {
            this.context = context;
            this.button = button;
        }

        /** In seconds. */
        public Builder setTotalTime(int totalTime) {
            this.totalTime = totalTime;
            return this;
        }

        /** In seconds. */
        public Builder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        /** A text with one %s for the seconds left. */
        public Builder setCountingTextRes(int countingTextRes) {
            this.countingTextRes = countingTextRes;
            return this;
        }

        public Builder setFinishText(String finishText) {
            this.finishText = finishText;
            return this;
        }

        public CountDownController build() {
            return new CountDownController(this);
        }
    }
}
