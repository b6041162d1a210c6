/*
 * Shows service entries grouped under headings, with each group laid out as a four-column grid.
 * The refresh layout, with autoRefresh() called on open, fetches the groups from
 * HomeApiService.getMoreService through Retrofit and Rx. renderServices then rebuilds every group
 * view and its HomeEntryAdapter from the result. The adapters are kept in a list so an Otto
 * HomeTabUpdateEvent can reach each one now on screen. Entry clicks are sent to EntryNavigator and
 * tracked with EventTracker.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.adapter.HomeEntryAdapter;
import com.lormevio.apiservice.HomeApiService;
import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.common.EventTracker;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.GjjServiceCenterData;
import com.lormevio.data.MoreServiceModel;
import com.lormevio.data.SourceMsg;
import com.lormevio.fundgz.R;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.nets.CreditCardHelper;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.ActivityLifecycleEvent;
import com.lormevio.ui.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ServiceCenterActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private LinearLayout groupLayout;

    /**
     * Holds the adapters of the groups now shown; renderServices clears and refills it together
     * with groupLayout so the two stay in step.
     */
    private List<HomeEntryAdapter> adapters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gjj_service_entry);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadServices runs only when checkNetwork() passes; otherwise the spinner stops.
                if (checkNetwork()) {
                    loadServices();
                } else {
                    refreshLayout.finishRefresh(null);
                }
            }
        });
        refreshLayout.autoRefresh();

        groupLayout = (LinearLayout) findViewById(R.id.group_layout);
    }

    private void loadServices() {
        SourceMsg sourceMsg = PreferenceUtils.getSourceMsg();
        // The type sent is "3" in blue style and otherwise the app type as text, together with the
        // Umeng channel from the stored source info. bindUntilEvent ties the subscription to the
        // DESTROY lifecycle event.
        RetrofitClient.getInstance().create(HomeApiService.class)
                .getMoreService(LormevioFund.isBlueStyle() ? String.valueOf(3) : String.valueOf(LormevioFund.getAppType()),
                        sourceMsg.getUmengChannel())
                .compose(bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiCallback<MoreServiceModel>() {
                    @Override
                    public void onSuccess(MoreServiceModel data, String msg) {
                        // The spinner stops before rendering, so it also stops when the list turns
                        // out empty.
                        refreshLayout.finishRefresh(null);
                        List<GjjServiceCenterData> serviceData = data.entrys;
                        renderServices(serviceData);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // On error, groups from any earlier load stay on screen and only a toast
                        // is shown.
                        refreshLayout.finishRefresh(null);
                        showToast(R.string.gjj_friendly_error_toast);
                    }
                });
    }

    @com.squareup.otto.Subscribe
    public void onHomeTabUpdateEvent(HomeTabUpdateEvent event) {
        // Each adapter gets the event and then redraws all its items. Before the first render the
        // list is empty, so nothing happens.
        if (adapters != null && adapters.size() > 0) {
            for (HomeEntryAdapter adapter : adapters) {
                adapter.onTabUpdate(event);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void renderServices(List<GjjServiceCenterData> serviceData) {
        // An empty list by ListUtils.isEmpty returns before the old views are removed, so a
        // refresh with no data keeps what was shown.
        if (ListUtils.isEmpty(serviceData)) {
            return;
        }
        // Blue style takes priority. Otherwise, app type 0 gives Default and any other type gives
        // MultColor.
        FundMainEntrysFragment.EntryMode entryMode;
        if (LormevioFund.isBlueStyle()) {
            entryMode = FundMainEntrysFragment.EntryMode.Blue;
        } else {
            entryMode = LormevioFund.getAppType() == 0 ?
                    FundMainEntrysFragment.EntryMode.Default :
                    FundMainEntrysFragment.EntryMode.MultColor;
        }

        // Clearing both views and adapters keeps a refresh from stacking duplicate groups and
        // keeps tab events from reaching adapters no longer shown.
        groupLayout.removeAllViews();
        adapters.clear();
        for (GjjServiceCenterData data : serviceData) {
            // When the app type is 9 and credit-card mode is off, the group whose heading equals
            // text_other is skipped; every other group is shown.
            if (!CreditCardHelper.isCreditCardMode() && LormevioFund.getAppType() == 9) {
                if (getString(R.string.text_other).equals(data.getFirsttitle())) {
                    continue;
                }
            }
            View itemView = LayoutInflater.from(ServiceCenterActivity.this).inflate(R.layout.layout_fund_information, null);
            TextView nameText = (TextView) itemView.findViewById(R.id.gjj_service_header);
            RecyclerView itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.gjj_service_entry);
            // Nested scrolling is off so the grids move with the outer page rather than scrolling
            // on their own.
            itemRecyclerView.setNestedScrollingEnabled(false);
            // Default mode gets gjj_divider_margin as top padding, and the other modes use the
            // common divider height. The bottom padding is the divider height in every mode.
            if (entryMode != FundMainEntrysFragment.EntryMode.Default) {
                itemRecyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.gjj_common_divier_height), 0,
                        getResources().getDimensionPixelSize(R.dimen.gjj_common_divier_height));
            } else {
                itemRecyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.gjj_divider_margin), 0,
                        getResources().getDimensionPixelSize(R.dimen.gjj_common_divier_height));
            }
            nameText.setText(data.getFirsttitle());
            groupLayout.addView(itemView);
            // Four columns per row, so for example 10 entries take three rows of 4, 4 and 2.
            itemRecyclerView.setLayoutManager(new GridLayoutManager(ServiceCenterActivity.this, 4));
            HomeEntryAdapter adapter = new HomeEntryAdapter(ServiceCenterActivity.this, getSupportFragmentManager(), null, entryMode);
            adapter.setOnEntryClickListener(new HomeEntryAdapter.OnEntryClickListener() {
                @Override
                public void onEntryClick(GjjHomeEntryItemData item) {
                    EntryNavigator.navigate(ServiceCenterActivity.this, ServiceCenterActivity.this.getSupportFragmentManager(), item);
                    EventTracker.track(ServiceCenterActivity.this,
                            StringUtils.getString(R.string.event_home_entry, item.uniqueId));
                }
            });
            adapters.add(adapter);
            itemRecyclerView.setAdapter(adapter);
            itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
            Animation animation = AnimationUtils.loadAnimation(ServiceCenterActivity.this, R.anim.bottom_in);
            LayoutAnimationController lac = new LayoutAnimationController(animation);
            // Each item starts its bottom_in animation 0.4 of the animation's duration after the
            // one before, in normal order.
            lac.setDelay(0.4f);
            lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
            itemRecyclerView.setLayoutAnimation(lac);
            // Data goes in last, after the adapter, animator and layout animation are set, so the
            // grid's first layout is animated.
            adapter.setData(data.getContent());
        }
    }
}
