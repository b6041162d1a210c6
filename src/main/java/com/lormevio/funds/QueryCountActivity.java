package com.lormevio.funds;

import android.os.Bundle;

import com.lormevio.fundgz.R;
import com.lormevio.utils.UrlConfig;

/**
 * How to find one's fund account number: the help page of the H5 site.
 */
public class QueryCountActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("WEBPAGE_TITLE", getString(R.string.query_count_title));
        getIntent().putExtra("WEBPAGE_URL", UrlConfig.getH5BaseUrl() + "/queryAccount/index.html");
        super.onCreate(savedInstanceState);
    }
}
