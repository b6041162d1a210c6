/*
 * start builds the title and help URL extras that WebActivity reads. onCreate then adds a subtitle
 * to the action bar that WebActivity's onCreate set up.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lormevio.fundgz.R;
import com.lormevio.utils.UrlConfig;

/**
 * 帮助与反馈：帮助网页；从登录页打开时副标题显示所在的公积金中心（GJJ_LOC_NAME）
 */
public class FeedbackHelpActivity extends WebActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackHelpActivity.class);
        intent.putExtra("WEBPAGE_TITLE", context.getString(R.string.feedback_help_title));
        intent.putExtra("WEBPAGE_URL", UrlConfig.getH5BaseUrl() + "/help/index.html");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // start puts no GJJ_LOC_NAME, so a page opened that way gets null here and shows no
        // subtitle.
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("GJJ_LOC_NAME"));
    }
}
