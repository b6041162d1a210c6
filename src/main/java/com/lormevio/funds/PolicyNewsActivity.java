/*
 * Shows the policy news of the user's city page by page, appending each loaded page below the
 * previous one. The start page comes from the "page" extra through handleIntent into nextPage;
 * onCreate loads it, and each tap on "more" loads nextPage again. Every successful response
 * appends rows, moves nextPage past the page the server reports, and hides "more" after the last
 * page. Page size, URL and row binding are shared with FundMainNewsFragment.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundgz.R;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.lormevio.utils.IntParser;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.PreferenceUtils;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONObject;

import java.util.List;

/**
 * The news of the user's city, from the page handed in "page" (the first by default); "more"
 * adds the next page until the last. A news item opens its article.
 */
public class PolicyNewsActivity extends BaseActivity {
    private LinearLayout newsList;
    private TextView moreView;
    /**
     * The page the next loadPage asks for; it advances only on a successful response, so a failed
     * load is retried with the same number.
     */
    private int nextPage = 1;

    public static Intent newIntent(Context context, String page) {
        Intent intent = new Intent(context, PolicyNewsActivity.class);
        intent.putExtra("page", page);
        return intent;
    }

    @Override
    protected void handleIntent(Intent data) {
        // parseIntOrDefault is given 1 as its default, and max clamps zero or negatives up to 1.
        // For example, "0" gives 1 and "3" gives 3.
        nextPage = Math.max(1, IntParser.parseIntOrDefault(data.getStringExtra("page"), 1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_news);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.policy_news_title);
        setSupportActionBar(toolbar);
        newsList = (LinearLayout) findViewById(R.id.policy_news_list);
        moreView = (TextView) findViewById(R.id.policy_news_more);
        setClickListeners(R.id.policy_news_more);
        loadPage();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.policy_news_more) {
            loadPage();
        }
    }

    private void loadPage() {
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("pn", String.valueOf(nextPage));
        params.add("ps", String.valueOf(FundMainNewsFragment.PAGE_SIZE));
        // The stored city code scopes the news to the user's city.
        params.add("addressCode", PreferenceUtils.getCityCode());
        NetClient.request(this, FundMainNewsFragment.newsListUrl(), params, new NetCallback() {
            @Override
            public void onResponse(RequestMsg msg) {
                JSONObject results = JsonUtils.getJsonObject(msg.getResult(), "results");
                // Any code other than 1, or a result without "results", shows a toast and leaves
                // both the rows and nextPage untouched.
                if (msg.getCode() != 1 || results == null) {
                    showToastOrDefault(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    return;
                }
                List<PolicyNewsData> news = JsonUtils.parseList(results.optJSONArray("list"), PolicyNewsData.class);
                // A null list adds no rows, but the page number below still advances.
                for (int i = 0; news != null && i < news.size(); i++) {
                    View row = LayoutInflater.from(PolicyNewsActivity.this).inflate(R.layout.list_home_news_item, newsList, false);
                    FundMainNewsFragment.bindNews(row, news.get(i), true);
                    newsList.addView(row);
                }
                // The server's "page" takes precedence over the requested number, which is used
                // only when "page" is absent. For example, asking for 2 and being told page 2
                // gives nextPage 3.
                nextPage = results.optInt("page", nextPage) + 1;
                // With pageCount 3, nextPage is 3 after page 2 and "more" stays visible; after
                // page 3 it is 4 and "more" hides. A missing pageCount counts as 1, so "more" then
                // hides after any page.
                moreView.setVisibility(nextPage <= results.optInt("pageCount", 1) ? View.VISIBLE : View.GONE);
            }
        });
    }
}
