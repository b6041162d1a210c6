/*
 * Extends LoanWebActivity with a city label in the toolbar. Tapping the label opens
 * CityChooseActivity. The chosen city, whether it comes back as an activity result or in a new
 * intent, is saved to preferences and posted as a CityChangeEvent. This activity also subscribes
 * to that event, so a selection relabels the city and reloads the page here and in any other
 * subscriber.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.data.SupportCity;
import com.lormevio.fundgz.R;
import com.lormevio.utils.PreferenceUtils;

/**
 * 可切换城市的贷款网页页面
 *
 */
public class LoanLocationWebActivity extends LoanWebActivity {
    /**
     * Null until initViews runs; the event handler checks it before use.
     */
    private TextView locationView;
    /**
     * Supplies the layout that contains the city label used by initViews.
     */
    @Override protected void setContentLayout() {
        setContentView(R.layout.activity_loan_location_web);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without the extra defaults to 3, so it is treated as a city selection.
        int type = intent.getIntExtra("CITY_SEARCH_FROM", 3);
        if (type == 3) {
            // A missing or null entity leaves preferences and the bus untouched.
            SupportCity.ListEntity entity = (SupportCity.ListEntity) intent.getSerializableExtra("CITY_SELECT");
            if (entity != null) {
                PreferenceUtils.putString("PARAMS_USER_CITYCODE", entity.getCcitycode());
                PreferenceUtils.putString("PARAMS_USER_CITY", entity.getCcityname());
                AppEventBus.getInstance().post(new CityChangeEvent(entity));
            }
        }
    }

    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is left empty, and setTitle below is a no-op, so titles set through the
        // activity do not reach the toolbar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        locationView = (TextView) findViewById(R.id.gjj_location_view);
        locationView.setText(PreferenceUtils.getCityName());
        locationView.setOnClickListener(this);
    }

    @Override public void setTitle(CharSequence title) {
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if(Activity.RESULT_OK != resultCode || data == null){
            return;
        }
        switch (requestCode) {
            // 3 is the request code passed to CityChooseActivity in onClick.
            case 3:
                SupportCity.ListEntity entity = (SupportCity.ListEntity) data.getSerializableExtra("entity");
                if (entity != null) {
                    PreferenceUtils.putString("PARAMS_USER_CITYCODE", entity.getCcitycode());
                    PreferenceUtils.putString("PARAMS_USER_CITY", entity.getCcityname());
                    AppEventBus.getInstance().post(new CityChangeEvent(entity));
                }
                break;
        }
    }

    @com.squareup.otto.Subscribe public void onCityChangeEvent(CityChangeEvent event) {
        //更新城市名称并刷新网页
        if (locationView != null) {
            SupportCity.ListEntity entity = event.getCity();
            if (entity != null) {
                locationView.setText(entity.getCcityname());
            }
        }
        // The page reloads even when the event has no city or the label is not yet set.
        webView.reload();
    }

    @Override public void onClick(View v) {
        // The parent handles its own views first; this switch adds only the city label.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gjj_location_view:
                CityChooseActivity.startForResult(this, 3);
                break;
        }
    }

    /**
     * Starts this activity with the given page title and URL stored under the extra keys
     * WEBPAGE_TITLE and WEBPAGE_URL.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, LoanLocationWebActivity.class);
        intent.putExtra("WEBPAGE_TITLE", title);
        intent.putExtra("WEBPAGE_URL", url);
        context.startActivity(intent);
    }
}
