/*
 * Loads the supported cities once in onCreate. Each entity goes into cities and its name into the
 * adapter at the same index, so a tapped row maps back by position. The origin read in
 * handleIntent decides whether a tap also saves the city to preferences. The search box starts
 * SearchCityActivity with the current list, but not for a result, so this chooser stays open
 * beneath it.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormevio.apiservice.ApiService;
import com.lormevio.data.CityListModel;
import com.lormevio.data.SupportCity;
import com.lormevio.fundgz.R;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.ActivityLifecycleEvent;
import com.lormevio.utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * The city chooser: the cities the backend supports; a tap returns the city as extra "entity".
 * The search box opens SearchCityActivity over the same list, which hands its choice to the page
 * named by CITY_SEARCH_FROM (the request code of startForResult, 0 = home).
 */
public class CityChooseActivity extends BaseActivity {
    /**
     * Index i here and in the adapter is the same city; it is an ArrayList so it can travel as a
     * Serializable extra.
     */
    private final ArrayList<SupportCity.ListEntity> cities = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int fromType;

    /**
     * fromType doubles as the request code: startForResult(activity, 2) sends extra 2 and comes
     * back to onActivityResult with request code 2.
     */
    public static void startForResult(Activity activity, int fromType) {
        Intent intent = new Intent(activity, CityChooseActivity.class);
        intent.putExtra("CITY_SEARCH_FROM", fromType);
        activity.startActivityForResult(intent, fromType);
    }

    @Override
    protected void handleIntent(Intent data) {
        // A missing extra gives 0, the home case.
        fromType = data.getIntExtra("CITY_SEARCH_FROM", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_choose);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.city_choose_title);
        setSupportActionBar(toolbar);
        setClickListeners(R.id.tv_city_search);
        ListView list = (ListView) findViewById(R.id.lv_city_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SupportCity.ListEntity city = cities.get(position);
                // Other origins only receive the result; nothing is saved for them.
                if (fromType == 0) {
                    // The home side keeps the chosen city, as FundHomeActivity does for a searched one.
                    PreferenceUtils.putString("PARAMS_USER_CITYCODE", city.getCcitycode());
                    PreferenceUtils.putString("PARAMS_USER_CITY", city.getCcityname());
                }
                // The caller reads the chosen entity from extra "entity".
                setResult(RESULT_OK, new Intent().putExtra("entity", city));
                finish();
            }
        });
        loadCities();
    }

    private void loadCities() {
        RetrofitClient.getInstance().create(ApiService.class)
                .getCityList("")
                .compose(bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                .compose(RxSchedulers.<CityListModel>applySchedulers())
                .subscribe(new ApiCallback<CityListModel>() {
                    @Override
                    public void onSuccess(CityListModel model, String message) {
                        // Both are cleared together so they stay the same length; a null list
                        // leaves the chooser empty.
                        cities.clear();
                        adapter.clear();
                        if (model.list != null) {
                            for (SupportCity.ListEntity city : model.list) {
                                cities.add(city);
                                adapter.add(city.ccityname);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        showToast(message);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_city_search) {
            Intent intent = new Intent(this, SearchCityActivity.class);
            // Passes the list as loaded so far, which is empty if the request has not answered
            // yet.
            intent.putExtra("CITY_LIST", cities);
            intent.putExtra("CITY_SEARCH_FROM", fromType);
            startActivity(intent);
        }
    }
}
