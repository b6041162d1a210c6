/*
 * Filters a city list supplied by the caller as the user types, and forwards the chosen city to
 * one of four screens. handleIntent reads the list, the caller type and the business type. The
 * text watcher feeds each non-empty query to CitySearchAdapter. The adapter's selection callback
 * lands in onCitySelected, which picks the destination from fromType and finishes this activity.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.adapter.CitySearchAdapter;
import com.lormevio.data.SupportCity;
import com.lormevio.fundgz.R;
import com.lormevio.utils.StringUtils;
import com.lormevio.utils.ListUtils;

import java.util.ArrayList;

/**
 * 城市搜索页
 */
public class SearchCityActivity extends BaseActivity implements CitySearchAdapter.OnCitySelectListener {

    private EditText searchInput;
    private TextView cancelView, emptyView;
    private ImageView clearButton;
    private ListView resultList;

    private CitySearchAdapter adapter;

    /**
     * This is the whole list handed over under CITY_LIST; each query is searched against it, not
     * against earlier results.
     */
    private ArrayList<SupportCity.ListEntity> cities;

    /**
     * Caller type, where 0 is city home, 1 is add account, 2 is forum and 3 is loan location; it
     * also picks the search hint.
     */
    private int fromType;
    /**
     * Read from PARAM_DEFAULT_BUSINESS_TYPE. A value of 0 puts the housing-fund word into the
     * add-account hint, and any other value puts in the social-insurance word.
     */
    private int businessType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_city);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initViews();
    }

    @Override
    protected void handleIntent(Intent data) {
        super.handleIntent(data);
        cities = (ArrayList<SupportCity.ListEntity>) data.getSerializableExtra("CITY_LIST");
        fromType = data.getIntExtra("CITY_SEARCH_FROM", 0);
        businessType = data.getIntExtra("PARAM_DEFAULT_BUSINESS_TYPE", 0);
    }

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.tv_search_cancel);
        cancelView.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.iv_clear_text);
        clearButton.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.et_search_city);
        searchInput.addTextChangedListener(new SearchTextWatcher());
        // The hint built from businessType is used only when fromType is 1; every other caller
        // gets the plain city hint.
        String hint = getString(R.string.city_orgs_search_hint,
                businessType == 0 ?
                        "公积金" : "社保");
        searchInput.setHint(fromType != 1 ? getString(R.string.city_search_hint) : hint);

        resultList = (ListView) findViewById(R.id.lv_search_result);
        adapter = new CitySearchAdapter(this, R.layout.list_simple_item);
        adapter.setOnCitySelectListener(this);
        resultList.setAdapter(adapter);

        emptyView = (TextView) findViewById(R.id.tv_search_city_empty);
        // The empty view starts hidden so no empty-result text shows before anything is typed; the
        // watcher hides it again whenever the query is cleared.
        resultList.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_search_cancel:
                ListUtils.hideSoftInput(cancelView);
                finish();
                break;
            case R.id.iv_clear_text:
                // Setting empty text fires the watcher, which hides this button and clears the
                // results.
                searchInput.setText("");
                break;
        }
    }

    // hand the chosen city to the page the search was opened from
    @Override
    public void onCitySelected(SupportCity.ListEntity data) {
        // fromType values other than 0 to 3 do nothing here and leave this screen open.
        switch (fromType) {
            case 0:
                openCityHome(data);
                break;
            case 1:
                openAddAccount(data);
                break;
            case 2:
                openForum(data);
                break;
            case 3:
                openLoanLocation(data);
                break;
        }
    }

    private void openCityHome(SupportCity.ListEntity data) {
        Intent fundIntent = new Intent(this, FundHomeActivity.class);
        fundIntent.putExtra("CITY_SELECT", data);
        startActivity(fundIntent);
        finish();
    }

    /**
     * Callers 1 to 3 get their own fromType back as CITY_SEARCH_FROM next to the city, while the
     * city home gets only the city.
     */
    private void openAddAccount(SupportCity.ListEntity data) {
        Intent addIntent = new Intent(this, AddAccountActivity.class);
        addIntent.putExtra("CITY_SEARCH_FROM", 1);
        addIntent.putExtra("CITY_SELECT", data);
        startActivity(addIntent);
        finish();
    }

    private void openForum(SupportCity.ListEntity data) {
        Intent forumIntent = new Intent(this, ForumActivity.class);
        forumIntent.putExtra("CITY_SEARCH_FROM", 2);
        forumIntent.putExtra("CITY_SELECT", data);
        startActivity(forumIntent);
        finish();
    }

    private void openLoanLocation(SupportCity.ListEntity data) {
        Intent loanIntent = new Intent(this, LoanLocationWebActivity.class);
        loanIntent.putExtra("CITY_SEARCH_FROM", 3);
        loanIntent.putExtra("CITY_SELECT", data);
        startActivity(loanIntent);
        finish();
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty query hides the clear button, drops the results and hides the empty view.
            // Otherwise the trimmed text is searched, although the emptiness test uses the raw
            // text.
            if (StringUtils.isEmpty(s.toString())) {
                clearButton.setVisibility(View.GONE);
                adapter.clearResult();
                emptyView.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                adapter.search(cities, s.toString().trim());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
