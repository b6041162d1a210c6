package com.lormevio.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import com.lormevio.fundgz.R;

/**
 * Pull-to-refresh container of the app's pages. autoRefresh shows the spinner and starts the
 * refresh as a pull would; finishRefresh closes it and shows the optional tip; the no-data picture
 * is drawn behind the content while it is switched on.
 */
public class RefreshLayout extends SwipeRefreshLayout {
    private OnRefreshListener refreshListener;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        this.refreshListener = listener;
    }

    public void autoRefresh() {
        setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public boolean isRefreshingState() {
        return isRefreshing();
    }

    /** Closes the spinner; a non-empty tip is shown as a toast. */
    public void finishRefresh(String tip) {
        setRefreshing(false);
        if (!TextUtils.isEmpty(tip)) {
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        }
    }

    public void setNoDataDrawableVisible(boolean visible) {
        setBackgroundResource(visible ? R.drawable.refresh_no_data : 0);
    }
}
