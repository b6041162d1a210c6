/*
 * Shows the about screen: a toolbar titled with the about-us string, and a version line filled
 * from the installed version name that DensityUtils reports. It makes no request and holds no
 * state beyond its views.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lormevio.fundgz.R;
import com.lormevio.utils.DensityUtils;

/**
 * About the app: its name, installed version and a short description.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar, and the toolbar then becomes the action
        // bar.
        toolbar.setTitle(R.string.user_more_about_us);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.tv_about_version)).setText(
                getString(R.string.current_version, DensityUtils.getInstance().getVersionName()));
    }
}
