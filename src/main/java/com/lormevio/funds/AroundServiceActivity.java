/*
 * Shows every nearby service in a three-column grid fed by a single Retrofit request. The adapter
 * starts without data and is filled once the request succeeds, and a tap opens the item's target
 * in WebActivity under its title. The request runs only when checkNetwork passes, and it is bound
 * to the activity's DESTROY event so that an answer arriving later is dropped. An error shows the
 * server message or the default error text.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.lormevio.adapter.HomeEntryAdapter;
import com.lormevio.apiservice.ServeApiService;
import com.lormevio.data.DetailServeModel;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundgz.R;
import com.lormevio.nets.CreditCardHelper;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.ActivityLifecycleEvent;

/**
 * Every nearby service from the server in a 3-column grid; an item opens its page.
 */
public class AroundServiceActivity extends BaseActivity {
    private HomeEntryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_service);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.circum_service);
        setSupportActionBar(toolbar);

        RecyclerView list = (RecyclerView) findViewById(R.id.around_service_list);
        // Three items per row.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        // Created with null data; setData fills it once the answer arrives.
        adapter = new HomeEntryAdapter(this, getSupportFragmentManager(), null,
                FundMainEntrysFragment.EntryMode.SerEntry);
        adapter.setOnEntryClickListener(new HomeEntryAdapter.OnEntryClickListener() {
            @Override
            public void onEntryClick(GjjHomeEntryItemData item) {
                // The item's title becomes the web page title and its target the address.
                WebActivity.start(AroundServiceActivity.this, item.title, item.target);
            }
        });
        list.setAdapter(adapter);
        // When the network check fails, no request is made and the grid stays empty.
        if (checkNetwork()) {
            loadServices();
        }
    }

    private void loadServices() {
        // Sends 1 in credit-card mode and 0 otherwise. bindUntilEvent stops the subscription at
        // DESTROY, and applySchedulers sets the threads the request and its callbacks run on.
        RetrofitClient.getInstance().create(ServeApiService.class)
                .getAllAroundService(CreditCardHelper.isCreditCardMode() ? "1" : "0")
                .compose(bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiCallback<DetailServeModel>() {
                    @Override
                    public void onSuccess(DetailServeModel data, String msg) {
                        // Replaces the adapter's data with the aroundservice list of the answer.
                        adapter.setData(data.aroundservice);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Falls back to the default error text when the server message is empty.
                        showToastOrDefault(msg, R.string.gjj_friendly_error_toast);
                    }
                });
    }
}
