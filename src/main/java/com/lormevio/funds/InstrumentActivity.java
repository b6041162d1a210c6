/*
 * Shows a four-column grid of entries passed in the launching intent, under a toolbar title taken
 * from the intent or from a default string. onCreate reads the title before building the toolbar,
 * and it finds the RecyclerView before loading entries because showEntries uses it. Tapping an
 * entry navigates through EntryNavigator and records a tracking event keyed by the entry's
 * uniqueId.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.lormevio.adapter.HomeEntryAdapter;
import com.lormevio.common.EventTracker;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundgz.R;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class InstrumentActivity extends BaseActivity {
    private List< GjjHomeEntryItemData > entryList;// 跳转数据
    private String pageTitle;
    private RecyclerView recyclerView;// 主题list View
    private List< HomeEntryAdapter > adapters = new ArrayList<>();// adapter

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readPageTitle(getIntent());
        setContentView(R.layout.activity_instrument);
        initToolbar();
        initRecyclerView();
        loadEntries();
    }

    /**
     * A missing extra leaves pageTitle null, which initToolbar treats the same as an empty title.
     */
    private void readPageTitle(Intent intent) {
        pageTitle = intent.getStringExtra("PARAM_PAGE_TITLE");
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (TextUtils.isEmpty(pageTitle)) {
            toolbar.setTitle(R.string.gjj_financial_instruments);
        } else {
            toolbar.setTitle(pageTitle);
        }
        setSupportActionBar(toolbar);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView)this.findViewById(R.id.gjj_financial_instruments);
    }

    /**
     * 加载首页相关跳转数据
     */
    private void loadEntries() {
        // The extra is cast without a check. If it is absent or empty, no grid is built and the
        // not-connected toast is shown instead.
        entryList = (List<GjjHomeEntryItemData> ) getIntent().getSerializableExtra("childArray");
        if (!ListUtils.isEmpty(entryList)) {
            showEntries(entryList);
        } else {
            showToast(R.string.gjj_network_not_connected);
        }
    }

    /**
     * 显示首页相关跳转数据
     *
     * @param dataList 数据list
     */
    private void showEntries(List< GjjHomeEntryItemData > dataList) {
        if (ListUtils.isEmpty(dataList)) {
            return;
        }
        // The list only ever holds the one adapter built below; clearing it first keeps a repeated
        // call from adding a second.
        adapters.clear();
        // Top padding is the divider margin and bottom padding is the divider height.
        recyclerView.setPadding(0, this.getResources().getDimensionPixelSize(
                R.dimen.gjj_divider_margin), 0,
                this.getResources().getDimensionPixelSize(R.dimen.gjj_common_divier_height));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        HomeEntryAdapter adapter = new HomeEntryAdapter(this, getSupportFragmentManager(), null,
                FundMainEntrysFragment.EntryMode.Blue);
        adapter.setOnEntryClickListener(new HomeEntryAdapter.OnEntryClickListener() {
            @Override
            public void onEntryClick(GjjHomeEntryItemData entryData) {
                EntryNavigator.navigate(InstrumentActivity.this, getSupportFragmentManager(), entryData);
                EventTracker.track(InstrumentActivity.this,
                        StringUtils.getString(R.string.event_home_entry, entryData.uniqueId));
            }
        });
        adapters.add(adapter);
        recyclerView.setAdapter(adapter);
        adapter.setData(dataList);
    }
}
