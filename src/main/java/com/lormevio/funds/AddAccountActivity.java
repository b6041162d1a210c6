/*
 * Hosts the binding form for one city and one business type, and rebuilds it whenever either
 * changes. handleIntent takes the city from a CITY_SELECT entity, from the CITY_CODE extra, or
 * from the stored home city, and it keeps the type unless the intent carries a new one. Tapping
 * the city row opens CityChooseActivity with request code 1, and a chosen entity replaces the city
 * and the form. A new intent goes through the same handleIntent and showForm path. A
 * ChangeAccountEvent, which the step screen posts after a successful binding, closes this screen.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.data.SupportCity;
import com.lormevio.fundgz.R;
import com.lormevio.utils.PreferenceUtils;
import com.squareup.otto.Subscribe;

/**
 * 添加公积金/社保账户：按城市和业务类型承载绑定表单，城市可从城市选择或城市搜索切换
 */
public class AddAccountActivity extends BaseActivity {
    private String cityCode;
    private String cityName;
    private int businessType;
    private TextView cityView;

    /**
     * An explicit CITY_CODE extra wins over the home city even when it is null, because hasExtra
     * is true for a key stored with a null value.
     */
    public static Intent createIntent(Context context, String cityCode, int businessType) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra("CITY_CODE", cityCode);
        intent.putExtra("ADDACCOUNT_TYPE", businessType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(businessType == 0 ? R.string.add_account_title_fund : R.string.add_account_title_social);
        setSupportActionBar(toolbar);
        cityView = (TextView) findViewById(R.id.tv_add_account_city);
        // The activity is the listener, and onClick filters by view id.
        cityView.setOnClickListener(this);
        showForm();
    }

    // The city comes from the city search (CITY_SELECT), else from createIntent, else the home city.
    @Override
    protected void handleIntent(Intent data) {
        // Falls back to the current value, so an intent without ADDACCOUNT_TYPE keeps the type
        // already set.
        businessType = data.getIntExtra("ADDACCOUNT_TYPE", businessType);
        SupportCity.ListEntity city = (SupportCity.ListEntity) data.getSerializableExtra("CITY_SELECT");
        if (city != null) {
            setCity(city);
        } else {
            cityCode = data.hasExtra("CITY_CODE") ? data.getStringExtra("CITY_CODE") : PreferenceUtils.getCityCode();
            // A name is known only for the home city. For any other code it stays null, and the
            // city row shows the choose-city prompt instead.
            cityName = TextUtils.equals(cityCode, PreferenceUtils.getCityCode()) ? PreferenceUtils.getCityName() : null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first so that later getIntent calls see it rather than the
        // intent that created the activity.
        setIntent(intent);
        handleIntent(intent);
        showForm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick passes to CityChooseActivity. A cancelled result, or
        // one without an entity, keeps the current city and form.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null
                && data.getSerializableExtra("entity") != null) {
            setCity((SupportCity.ListEntity) data.getSerializableExtra("entity"));
            showForm();
        }
    }

    private void setCity(SupportCity.ListEntity city) {
        // Takes both code and name from the entity, so a city other than the home city still shows
        // its name.
        cityCode = city.getCcitycode();
        cityName = city.getCcityname();
    }

    /** A new form for the current city and business type replaces the old one. */
    private void showForm() {
        cityView.setText(TextUtils.isEmpty(cityName) ? getString(R.string.add_account_choose_city) : cityName);
        Bundle args = new Bundle();
        args.putString("CITY_CODE", cityCode);
        args.putInt("ADDACCOUNT_TYPE", businessType);
        GjjAddAccountFragment fragment = new GjjAddAccountFragment();
        fragment.setArguments(args);
        // replace drops the previous form fragment, so any half-filled fields are lost when the
        // city changes.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_add_account, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_account_city) {
            CityChooseActivity.startForResult(this, 1);
        }
    }

    // A binding finished on the step screen also closes this form.
    @Subscribe
    public void onAccountChanged(ChangeAccountEvent event) {
        finish();
    }
}
