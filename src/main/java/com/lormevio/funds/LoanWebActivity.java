/*
 * Shows a loan web page in a scroll-aware WebView under a toolbar title, inside a pull-to-refresh
 * layout. start() puts the title and URL in the Intent, and handleIntent reads them. onCreate
 * wires the page, refresh and scroll callbacks before loading the URL. Page loads drive the
 * refresh spinner, a pull reloads the page, and the pull is only enabled while the page sits at
 * its top.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.fundgz.R;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.WebView.ScrollWebView;
import com.lormevio.utils.ListUtils;

/**
 * A loan web page: the URL in WEBPAGE_URL under the title in WEBPAGE_TITLE, pull to refresh while
 * the page is at its top, back walks the page history first.
 */
public class LoanWebActivity extends BaseActivity {
    protected ScrollWebView webView;
    private RefreshLayout refreshLayout;
    private String pageTitle;
    private String pageUrl;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, LoanWebActivity.class);
        intent.putExtra("WEBPAGE_TITLE", title);
        intent.putExtra("WEBPAGE_URL", url);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent data) {
        pageTitle = data.getStringExtra("WEBPAGE_TITLE");
        pageUrl = data.getStringExtra("WEBPAGE_URL");
    }

    /**
     * Subclasses may set a different layout, which must still contain the toolbar, refresh_layout
     * and loan_web_view ids that onCreate looks up.
     */
    protected void setContentLayout() {
        setContentView(R.layout.activity_loan_web);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // pageTitle and pageUrl come from handleIntent, so it must have run before this point.
        setTitle(pageTitle);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        webView = (ScrollWebView) findViewById(R.id.loan_web_view);
        // JavaScript and DOM storage are enabled so that the pages can run scripts and use web
        // storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every load, including one started by a link inside the page, shows the spinner
                // until onPageFinished.
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                refreshLayout.finishRefresh(null);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        // Turning the pull off away from the top lets a downward drag scroll the page back up
        // instead of starting a reload.
        webView.setOnScrollChangeListener(new ScrollWebView.ScrollListener() {
            @Override
            public void onScrolling(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onScrollTop(int l, int t, int oldl, int oldt) {
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onScrollNotTop(int l, int t, int oldl, int oldt) {
                refreshLayout.setEnabled(false);
            }
        });
        webView.loadUrl(pageUrl);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only from the first
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the base class finishes destroying the activity.
        ListUtils.destroyWebView(webView, true);
        super.onDestroy();
    }
}
