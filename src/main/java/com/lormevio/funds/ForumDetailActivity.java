/*
 * No per-post request exists here. The whole policy forum of the user's stored city is fetched and
 * scanned for the article id taken from the intent. The first match is inflated with the list row
 * layout, filled by ForumActivity.bindPost and then uncapped. Finding nothing, or no community
 * list, gives the forum_not_found toast; a failed request shows its message or a fallback.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.apiservice.ServeApiService;
import com.lormevio.data.ForumListData;
import com.lormevio.data.ServePolicyModel;
import com.lormevio.fundgz.R;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.ActivityLifecycleEvent;
import com.lormevio.utils.PreferenceUtils;

/**
 * One forum post in full: looked up by its id among the forum posts the server lists for the
 * user's city; a post that is gone shows a toast.
 */
public class ForumDetailActivity extends BaseActivity {
    /**
     * Null when the extra is missing; then no id matches and the not-found toast shows.
     */
    private String articleId;
    private ViewGroup postLayout;

    /**
     * The extra key pairs with the one handleIntent reads.
     */
    public static Intent newIntent(Context context, String articleId) {
        Intent intent = new Intent(context, ForumDetailActivity.class);
        intent.putExtra("ARTICLE_ID", articleId);
        return intent;
    }

    @Override
    protected void handleIntent(Intent data) {
        articleId = data.getStringExtra("ARTICLE_ID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.forum_detail_title);
        setSupportActionBar(toolbar);
        postLayout = (ViewGroup) findViewById(R.id.forum_post_layout);
        // When offline only the network toast shows, and the layout stays empty.
        if (checkNetwork()) {
            loadPost();
        }
    }

    private void loadPost() {
        RetrofitClient.getInstance().create(ServeApiService.class)
                .getPolicyForum(PreferenceUtils.getCityCode(), PreferenceUtils.getCityName())
                .compose(bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiCallback<ServePolicyModel>() {
                    @Override
                    public void onSuccess(ServePolicyModel data, String msg) {
                        if (data.community != null) {
                            for (ForumListData forum : data.community) {
                                // return ends the scan at the first match, so the not-found toast
                                // is skipped.
                                if (forum.getArticleId().equals(articleId)) {
                                    showPost(forum);
                                    return;
                                }
                            }
                        }
                        showToast(R.string.forum_not_found);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        showToastOrDefault(msg, R.string.gjj_friendly_error_toast);
                    }
                });
    }

    private void showPost(ForumListData forum) {
        View post = LayoutInflater.from(this).inflate(R.layout.list_forum_home_item, postLayout, false);
        ForumActivity.bindPost(this, post, forum);
        ((TextView) post.findViewById(R.id.forum_item_content)).setMaxLines(Integer.MAX_VALUE);
        // Before this, the content's line limit was raised to Integer.MAX_VALUE so that any cap
        // from the shared row layout does not cut the post.
        postLayout.addView(post);
    }
}
