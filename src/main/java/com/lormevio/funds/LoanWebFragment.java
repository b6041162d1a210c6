/*
 * Hosts a loan web page inside a pager fragment, with pull-to-refresh, a city label or a tab title
 * above it, and a JavaScript bridge named FundAndroid. initData chooses the start URL from
 * preferences, initViews configures the web view, the bridge and the refresh gesture, and lazyLoad
 * loads the URL. Bus handlers reload the page after a login or a city change, and load a new URL
 * and title when the home tab changes. pageUrl and shownUrl are shared with the bridge, which
 * compares their hosts before handing out the access token.
 */
package com.lormevio.funds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.common.base.LazyPagerFragment;
import com.lormevio.common.log.Logger;
import com.lormevio.data.SupportCity;
import com.lormevio.fundgz.R;
import com.lormevio.interfaces.BackKeyHandler;
import com.lormevio.nets.CreditCardHelper;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.WebView.ScrollWebView;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.LoginDialogs;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.StringUtils;

public class LoanWebFragment extends LazyPagerFragment implements BackKeyHandler, ClickHandler {
    protected ScrollWebView webView;
    private RefreshLayout refreshLayout;
    /**
     * Bridge methods are not called on the UI thread, so work on the web view is posted through
     * this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The URL to load, also used by the bridge as the host the token may be handed to.
     */
    private String pageUrl;
    /** The page the web view shows now; the bridge hands the token only to the loan page's host. */
    private volatile String shownUrl;
    private TextView locationView;
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loan_web;
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing or empty stored value falls back to the default URL, and the variant whose wz
        // parameter is empty is replaced by the one with wz set to xb.
        pageUrl = PreferenceUtils.getString("LOAN_PAGE_INFO_URL", "http://www.loan-portal.example/5/dk/?qd=gongjijin&xt=az&wz=xb");
        if(StringUtils.isEmpty(pageUrl)){
            pageUrl = "http://www.loan-portal.example/5/dk/?qd=gongjijin&xt=az&wz=xb";
        }
        if("http://www.loan-portal.example/5/dk/?qd=gongjijin&xt=az&wz=".equals(pageUrl)){
            pageUrl = "http://www.loan-portal.example/5/dk/?qd=gongjijin&xt=az&wz=xb";
        }
    }

    @Override protected void lazyLoad() {
        webView.loadUrl(pageUrl);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override public void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.loan_fragment_title);
        locationView = (TextView) view.findViewById(R.id.gjj_location_view);
        locationView.setText(PreferenceUtils.getCityName());
        locationView.setOnClickListener(this);
        // With the default title the city label is shown; any other stored title hides the label
        // and is shown as the heading.
        String title = PreferenceUtils.getString("LOAN_PAGE_INFO_TITLE", "\u8d37\u6b3e");
        if("\u8d37\u6b3e".equals(title)){
            locationView.setVisibility(View.VISIBLE);
            titleView.setText("\u8d37\u6b3e");
        }else{
            locationView.setVisibility(View.GONE);
            titleView.setText(title);
        }
        webView = (ScrollWebView) view.findViewById(R.id.loan_web_view);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the loaded page and for its calls to the
        // bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 焦点
        webView.requestFocus();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The bridge is exposed to page scripts as the global object FundAndroid.
        webView.addJavascriptInterface(new JsBridge(), "FundAndroid");
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded at the start of each page load so that jsGetToken checks the page now
                // shown, not the one first requested.
                shownUrl = url;
                refreshLayout.setRefreshing(true);
                Logger.debug("start url: " + url);
            }

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the refresh indicator that onPageStarted turned on.
                refreshLayout.finishRefresh(null);
                Logger.debug("finish url: " + url);
            }

            @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时不继续加载
                handler.cancel();
            }
        });
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // A pull reloads the current page instead of going back to pageUrl.
                webView.reload();
            }
        });
        // Refresh is enabled only while the page is at its top, so a downward swipe in the middle
        // of the page scrolls it instead.
        webView.setOnScrollChangeListener(new ScrollWebView.ScrollListener() {
            @Override public void onScrolling(int l, int t, int oldl, int oldt) {

            }

            @Override public void onScrollTop(int l, int t, int oldl, int oldt) {
                //下滑到顶部
                refreshLayout.setEnabled(true);
            }

            @Override public void onScrollNotTop(int l, int t, int oldl, int oldt) {
                //没到顶部
                refreshLayout.setEnabled(false);
            }
        });
    }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is shared by the city label and jsCallPickCity. resultCode is not
        // checked, so any returned entity is posted as a city change.
        if(requestCode == 0 && data != null){
            SupportCity.ListEntity entity = (SupportCity.ListEntity)data.getSerializableExtra("entity");
            if(entity != null){
                AppEventBus.getInstance().post(new CityChangeEvent(entity));
            }
        }
    }
    @Override public void onSelected(int position) {

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_location_view:
                //选择城市
                startActivityForResult(new Intent(getContext(), CityChooseActivity.class), 0);
                break;
        }
    }

    /**
     * Back first steps back through the web history; returning false lets the caller handle the
     * key once there is no history left.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        }
        return false;
    }

    @com.squareup.otto.Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Reloads so the page can read the new login state through jsCheckAppLogin and jsGetToken.
        webView.reload();
    }

    @com.squareup.otto.Subscribe public void onCityChangeEvent(CityChangeEvent event) {
        //更新城市名称并刷新网页
        if (locationView != null) {
            SupportCity.ListEntity entity = event.getCity();
            if (entity != null) {
                locationView.setText(entity.getCcityname());
            }
        }
        webView.reload();
    }

    @com.squareup.otto.Subscribe public void onHomeTabUpdateEvent(HomeTabUpdateEvent event) {
        // Events that arrive before the views exist or after the fragment is detached are dropped.
        if (event == null || !isAdded() || webView == null || refreshLayout == null) {
            return;
        }
        // pageUrl keeps the URL exactly as received; only the event's copy is switched to the
        // wz=xb variant before it is loaded.
        pageUrl = event.getTabPageUrl();
        if("http://www.loan-portal.example/5/dk/?qd=gongjijin&xt=az&wz=".equals(pageUrl)){
            event.setTabPageUrl("http://www.loan-portal.example/5/dk/?qd=gongjijin&xt=az&wz=xb");
        }
        webView.loadUrl(event.getTabPageUrl());
        //贷款tab展示城市选择,否则展示title
        if(CreditCardHelper.isEnabled(event)){
            locationView.setVisibility(View.VISIBLE);
            titleView.setText("\u8d37\u6b3e");
        }else {
            locationView.setVisibility(View.GONE);
            titleView.setText(event.getTabTitle());
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // The web view is destroyed together with the fragment's views.
        ListUtils.destroyWebView(webView, true);
    }

    private final class JsBridge {
        @JavascriptInterface public String jsGetToken() {
            // The host of shownUrl must equal the host of pageUrl: if both are a.example, the
            // stored token is returned; if shownUrl is on b.example or is still null, the result
            // is "".
            String host = shownUrl == null ? null : Uri.parse(shownUrl).getHost();
            return host != null && host.equals(Uri.parse(pageUrl).getHost()) ? PreferenceUtils.getString("accessToken") : "";
        }

        @JavascriptInterface public String jsGetAppID() {
            return PreferenceUtils.getString("appId");
        }

        @JavascriptInterface public String jsGetSource() {
            return PreferenceUtils.getSourceMsg().getUmengChannel();
        }

        @JavascriptInterface public String jsGetAppVersion() {
            // Returns a fixed version string.
            return "2.9.0";
        }

        /**
         * Accepts the call and does nothing.
         */
        @JavascriptInterface public void jsCallClose() {

        }

        @JavascriptInterface public void jsCallGoBack() {
            // canGoBack and goBack run on the main thread through the handler.
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
        }

        @JavascriptInterface public void jsCallLogin() {
            LoginDialogs.showLoginDialog(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
        }

        @JavascriptInterface public String jsCheckAppLogin() {
            // Reports the login state as "1" or "0".
            return PreferenceUtils.isLoggedIn(getContext()) ? "1" : "0";
        }

        @JavascriptInterface public void jsCallPickCity() {
            Intent intent = new Intent(getContext(), CityChooseActivity.class);
            // The chosen city comes back through onActivityResult with request code 0.
            startActivityForResult(intent, 0);
        }

        //type 为 "0" 时打开H5页面
        @JavascriptInterface public void callAndroidWithEnvent(final String callbackString, final String type,
                final String msg1, final String msg2, final String msg3) {
            // Only type "0" is handled: msg1 becomes the page title and msg2 the URL;
            // callbackString and msg3 are ignored.
            if ("0".equals(type)) {
                LoanWebActivity.start(getContext(), msg1, msg2);
            }
        }

        //获取当前城市的区域代码
        @JavascriptInterface public String jsGetAdcode() {
            return PreferenceUtils.getCityCode();
        }

        /**
         * Returns the stored city name.
         */
        @JavascriptInterface public String jsGetAdname() {
            return PreferenceUtils.getCityName();
        }
    }
}
