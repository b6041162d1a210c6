/*
 * Shows a progress box that back and outside taps cannot close while something is submitted, then
 * a done message that closes itself. showDialog puts the spinner and loading text back each time,
 * so one instance can be shown again after finish.
 */
package com.lormevio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormevio.fundgz.R;

/**
 * 提交时的加载框：showDialog显示加载中，finish显示完成片刻后关闭并回调
 */
public class LoadingDialog extends Dialog {

    public interface LoadingDialogListener {
        void onFinished();
    }

    private final TextView messageView;
    private final ProgressBar progressBar;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_account_loading);
        // Only dismissDialog or the delayed step in finish closes it.
        setCancelable(false);
        messageView = (TextView) findViewById(R.id.tv_account_loading);
        progressBar = (ProgressBar) findViewById(R.id.pb_account_loading);
    }

    public void showDialog() {
        // Restores the spinner that finish hides, so a reused dialog starts in the loading state.
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(R.string.account_loading_text);
        show();
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    /** 显示完成状态，800毫秒后关闭并通知listener */
    public void finish(final LoadingDialogListener listener) {
        progressBar.setVisibility(View.GONE);
        messageView.setText(R.string.account_loading_finished);
        // The delayed close and the listener run on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // dismissDialog checks isShowing first, so a box already closed during the 800 ms
                // is left alone; the listener still runs.
                dismissDialog();
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }, 800);
    }
}
