/*
 * Fetches the policy forum of the chosen city once, when online, and inflates one row per post
 * into a LinearLayout. Each row opens ForumDetailActivity by article id. bindPost is also used by
 * the detail page, so both show a post the same way. The city fields start from preferences;
 * handleIntent, run inside BaseActivity.onCreate before views are built, replaces them when
 * CITY_SELECT is present.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.apiservice.ServeApiService;
import com.lormevio.data.ForumListData;
import com.lormevio.data.ServePolicyModel;
import com.lormevio.data.SupportCity;
import com.lormevio.fundgz.R;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.ActivityLifecycleEvent;
import com.lormevio.utils.PreferenceUtils;

/**
 * The forum posts of a city: the one handed in "CITY_SELECT" (from the city search), else the
 * user's city. A post opens its detail page.
 */
public class ForumActivity extends BaseActivity {
    /**
     * Initializers run when the activity is constructed, before handleIntent, so these values are
     * the fallback.
     */
    private String cityCode = PreferenceUtils.getCityCode();
    private String cityName = PreferenceUtils.getCityName();
    private LinearLayout forumList;

    @Override
    protected void handleIntent(Intent data) {
        SupportCity.ListEntity city = (SupportCity.ListEntity) data.getSerializableExtra("CITY_SELECT");
        if (city != null) {
            cityCode = city.getCcitycode();
            cityName = city.getCcityname();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A null or empty name fills the title format with an empty string.
        toolbar.setTitle(getString(R.string.forum_city_title, TextUtils.isEmpty(cityName) ? "" : cityName));
        setSupportActionBar(toolbar);
        forumList = (LinearLayout) findViewById(R.id.forum_list);
        // When offline there is only the toast, and nothing retries later.
        if (checkNetwork()) {
            loadForum();
        }
    }

    private void loadForum() {
        RetrofitClient.getInstance().create(ServeApiService.class)
                .getPolicyForum(cityCode, cityName)
                .compose(bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiCallback<ServePolicyModel>() {
                    @Override
                    public void onSuccess(ServePolicyModel data, String msg) {
                        // Clears any earlier rows before adding the new ones.
                        forumList.removeAllViews();
                        if (data.community != null) {
                            for (final ForumListData forum : data.community) {
                                // Inflated against forumList without attaching, so the row gets
                                // that parent's layout params and is added exactly once by
                                // addView.
                                View row = LayoutInflater.from(ForumActivity.this)
                                        .inflate(R.layout.list_forum_home_item, forumList, false);
                                bindPost(ForumActivity.this, row, forum);
                                // forum is final per iteration, so each row's listener opens its
                                // own post.
                                row.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(ForumDetailActivity.newIntent(ForumActivity.this, forum.getArticleId()));
                                    }
                                });
                                forumList.addView(row);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        showToastOrDefault(msg, R.string.gjj_friendly_error_toast);
                    }
                });
    }

    /** Fills a list_forum_home_item view: text, one label per tag, comment count and time. */
    static void bindPost(Context context, View row, ForumListData forum) {
        ((TextView) row.findViewById(R.id.forum_item_content)).setText(forum.getContent());
        // The row is freshly inflated, so labels are appended without clearing. The time view
        // below shows comment_count filled with the count and the last comment time when the count
        // is above 0, and only the time otherwise.
        LinearLayout labels = (LinearLayout) row.findViewById(R.id.forum_item_label_layout);
        // Tags are split on commas without trimming: "rate,loan" gives two labels, while "rate,
        // loan" keeps the space in " loan"; trailing empty parts are dropped by split.
        if (!TextUtils.isEmpty(forum.getTags())) {
            for (String tag : forum.getTags().split(",")) {
                TextView label = (TextView) LayoutInflater.from(context).inflate(R.layout.item_forum_tag, labels, false);
                label.setText(tag);
                labels.addView(label);
            }
        }
        ((TextView) row.findViewById(R.id.forum_item_time)).setText(forum.commentCount > 0
                ? context.getString(R.string.comment_count, forum.commentCount, forum.getLastcmttime())
                : forum.getLastcmttime());
    }
}
