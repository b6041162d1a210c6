/*
 * Shows a loan guide screen for the stored city. The screen has three parts: a loan amount or a
 * prompt to calculate one, a panel of guide links fetched from the server, and, in credit-card
 * mode, a two-column grid of recommended loans. onCreate binds the views, sets up the toolbar,
 * prepares the grid and reads the stored calculation result before starting two independent
 * requests whose callbacks fill the panel and the grid. The calculation result is read from
 * preferences under a key per city code. A LoanGuideVisualStateEvent makes the screen scroll to
 * the top and read that result again.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lormevio.adapter.RecommendLoanAdapter;
import com.lormevio.apiservice.ApiService;
import com.lormevio.busevents.LoanGuideVisualStateEvent;
import com.lormevio.data.CalcGuideItemData;
import com.lormevio.data.GuideDetailsModel;
import com.lormevio.data.GuideLoanModel;
import com.lormevio.data.LoanModel;
import com.lormevio.fundgz.R;
import com.lormevio.nets.CreditCardHelper;
import com.lormevio.nets.ValidationUtils;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.ActivityLifecycleEvent;
import com.lormevio.ui.recycler.RecyclerListeners;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LoanGuideActivity extends BaseActivity {
    @BindView(R.id.loan_guide_desc) TextView mGuideDesc;
    @BindView(R.id.loan_guide_resubmit) TextView mSubmitTv;
    @BindView(R.id.iv_loan_money) TextView mLoanMoneyTv;
    @BindView(R.id.guide_title_panel) LinearLayout mGuideTitlePanel;
    @BindView(R.id.rv_guide_title) RecyclerView mRecommendLoanRv;
    @BindView(R.id.tv_loan_guide_title) TextView mLoanGuideTitleTv;
    @BindView(R.id.include_loan_more) View mLoanMoreTv;
    @BindView(R.id.nest_scroll_view) NestedScrollView mNestedScrollView;

    /**
     * Last guide list returned by the details request; it is assigned only in that request's
     * onSuccess.
     */
    private ArrayList<CalcGuideItemData> guideItems;
    /**
     * Created in setupRecommendLoans, which runs before loadData, so the loan request's callback
     * always finds it set.
     */
    private RecommendLoanAdapter recommendLoanAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_guide);
        // Binding must come first because every later step in onCreate reads the bound view
        // fields.
        ButterKnife.bind(this);
        initToolbar();
        setupRecommendLoans();
        loadData();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // %1s and %2s are minimum widths, not argument indexes, so the two arguments are used in
        // order, and an empty city name is padded to two spaces.
        toolbar.setTitle(String.format("%1s-%2s", getString(R.string.gjj_loan_guide_title), PreferenceUtils.getCityName()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
    }

    private void setupRecommendLoans() {
        // Outside credit-card mode only the recommendation views are hidden; the grid is still
        // configured below, and loadGuideLoan still runs with type 0.
        if(!CreditCardHelper.isCreditCardMode()){
            mLoanGuideTitleTv.setVisibility(View.GONE);
            mRecommendLoanRv.setVisibility(View.GONE);
            mLoanMoreTv.setVisibility(View.GONE);
        }
        // Fills the amount area from stored preferences before either network request returns.
        updateLoanCalcState();
        GridLayoutManager recommendLoanLayoutManager = new GridLayoutManager(this, 2);
        mRecommendLoanRv.setLayoutManager(recommendLoanLayoutManager);
        recommendLoanAdapter = new RecommendLoanAdapter(this, R.layout.layout_recommend_loan_item);
        recommendLoanAdapter.setOnItemClickListener(new RecyclerListeners.OnItemClickListener<LoanModel>() {
            @Override public void onItemClick(LoanModel loanModel) {
                // A recommended loan opens in a web page titled with its supplier name.
                LoanWebActivity.start(LoanGuideActivity.this, loanModel.supplierName, loanModel.h5Url);
            }
        });
        mRecommendLoanRv.setAdapter(recommendLoanAdapter);
        // With nested scrolling off, the grid scrolls as part of the outer NestedScrollView
        // instead of on its own.
        mRecommendLoanRv.setNestedScrollingEnabled(false);
    }

    private void loadData() {
        // The two requests do not depend on each other, and their callbacks can arrive in either
        // order.
        loadGuideDetails();
        loadGuideLoan();
    }

    @OnClick(R.id.loan_guide_resubmit) public void onCalcClick() {
        startActivity(LoanCalcActivity.newIntent(this, LoanCalcActivity.CalcType.LoanCalc));
    }

    private void updateLoanCalcState() {
        // Each city keeps its own result, so the key for city code X is the fixed prefix followed
        // by X.
        String currentCity = PreferenceUtils.getCityCode();
        if(ValidationUtils.isSupportedCity(currentCity)){
            String key = "LOCAL_LOAN_CALC_RESULT_KEY_" + currentCity;
            // "-1" 表示尚未测算，"0" 表示额度不足
            String calcResult = PreferenceUtils.getString(key, "-1");
            if ("-1".equals(calcResult)) {
                mLoanMoneyTv.setText(getString(R.string.gjj_loan_guide_money_first));
                mLoanMoneyTv.setTextSize(20f);
                mSubmitTv.setText(getString(R.string.gjj_loan_guide_first_submit));
                mGuideDesc.setVisibility(View.GONE);
            } else if ("0".equals(calcResult)) {
                mLoanMoneyTv.setText(getString(R.string.gjj_loan_guide_money_insufficient));
                mLoanMoneyTv.setTextSize(20f);
                mSubmitTv.setText(getString(R.string.gjj_loan_guide_second_submit));
                mGuideDesc.setVisibility(View.VISIBLE);
            } else {
                mSubmitTv.setText(getString(R.string.gjj_loan_guide_second_submit));
                mGuideDesc.setVisibility(View.VISIBLE);
                mLoanMoneyTv.setTextSize(15f);
                String targetStr = getString(R.string.gjj_loan_guide_can_loan_money_desc, calcResult);
                mLoanMoneyTv.setText(StringUtils.getHighlightText(this, targetStr, calcResult, -1,
                        R.dimen.gjj_ts_huge));
            }
        }else {
            // An unsupported city gets the unsupported message whether or not a result is stored
            // for it.
            showLoanUnsupported();
        }
    }

    private void loadGuideDetails() {
        // Logged-out users make no details request, so the guide panel keeps whatever the layout
        // holds.
        if (isLoggedIn()) {
            // The subscription is bound to the DESTROY lifecycle event so that its callbacks are
            // tied to this activity's lifetime.
            RetrofitClient.getInstance().create(ApiService.class).getGuideDetails(1)
                    .compose(bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                    .compose(RxSchedulers.applySchedulers()).subscribe(new ApiCallback<GuideDetailsModel>() {
                        @Override public void onSuccess(GuideDetailsModel guideDetailsModel, String msg) {
                            // Keeps the list and rebuilds the panel rows from it.
                            guideItems = guideDetailsModel.data;
                            showGuideTitles(guideItems);
                        }

                        @Override public void onError(int code, String msg) {
                            // A failed request says nothing of the city: only an unsupported one
                            // is shown so.
                            if (!ValidationUtils.isSupportedCity(PreferenceUtils.getCityCode())) {
                                showLoanUnsupported();
                            }
                        }
                    });
        }
    }

    private void loadGuideLoan() {
        // Credit-card mode asks for type 1 and every other mode for type 0.
        int existenceType = CreditCardHelper.isCreditCardMode() ? 1 : 0;
        RetrofitClient.getInstance().create(ApiService.class).getGuideLoan(existenceType)
                .compose(bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers()).subscribe(new ApiCallback<GuideLoanModel>() {
                    @Override public void onSuccess(GuideLoanModel guideLoanModel, String msg) {
                        // An empty title keeps the layout's title text, and an empty or null list
                        // leaves the adapter's current items in place.
                        if(StringUtils.isNotEmpty(guideLoanModel.title)){
                            mLoanGuideTitleTv.setText(guideLoanModel.title);
                        }
                        if(ListUtils.isNotEmpty(guideLoanModel.loanidnex)){
                            recommendLoanAdapter.setData(guideLoanModel.loanidnex);
                        }
                    }
                });
    }

    /**
     * Used for an unsupported city from both updateLoanCalcState and the failed details request;
     * it hides the submit action and the description and shows the message at 20sp.
     */
    private void showLoanUnsupported() {
        mSubmitTv.setVisibility(View.GONE);
        mGuideDesc.setVisibility(View.GONE);
        mLoanMoneyTv.setText(R.string.loan_nonsupport_measure);
        mLoanMoneyTv.setTextSize(20f);
    }

    /**
     * Old rows are removed first, so a repeated response replaces the panel instead of adding to
     * it; a null or empty list leaves the panel empty.
     */
    private void showGuideTitles(List<CalcGuideItemData> data) {
        if (mGuideTitlePanel.getChildCount() > 0) {
            mGuideTitlePanel.removeAllViews();
        }
        if (!ListUtils.isEmpty(data)) {
            for (CalcGuideItemData dataItem : data) {
                TextView guideTextItem = createGuideItemView(dataItem);
                if (guideTextItem != null) {
                    mGuideTitlePanel.addView(guideTextItem);
                }
            }
        }
    }

    /**
     * Returns null for a null item or an empty name, and the caller skips those; otherwise it
     * builds a full-width row 50dp high with a right arrow and 20dp horizontal padding.
     */
    private TextView createGuideItemView(final CalcGuideItemData item) {
        if (item != null && !StringUtils.isEmpty(item.lname)) {
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PreferenceUtils.dip2px(this, 50f));
            TextView textView = new TextView(this);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gjj_accout_arrow, 0);
            textView.setBackgroundResource(R.drawable.normal_selector);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A row without a link does nothing when tapped. The name was checked
                    // non-empty when the row was built, so the fallback title is used only if
                    // lname is emptied later.
                    if (StringUtils.isNotEmpty(item.llink)) {
                        String title = StringUtils.isNotEmpty(item.lname) ? item.lname :
                                StringUtils.getString(R.string.gjj_loan_guide_title);
                        LoanWebActivity.start(LoanGuideActivity.this.mContext, title, item.llink);
                    }
                }
            });
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(item.lname);
            textView.setTextSize(16f);
            textView.setTextColor(ContextCompat.getColor(this, R.color.black_212121));
            int margin = PreferenceUtils.dip2px(this, 20f);
            textView.setPadding(margin, 0, margin, 0);
            return textView;
        }
        return null;
    }

    /**
     * Opens a fixed portal page in the web activity that lets the user switch cities.
     */
    @OnClick(R.id.include_loan_more) public void onMoreClick() {
        String url = "http://www.loan-portal.example/5/dk/?qd=gongjijin&xt=az&wz=&jump=h5";
        LoanLocationWebActivity.start(this, getResources().getString(R.string.text_loan), url);
    }

    /**
     * 滚动回顶部并刷新贷款测算结果
     *
     * @param event          更新状态的事件
     */
    @com.squareup.otto.Subscribe
    public void onUpdateLoanGuideVisualStateEvent(LoanGuideVisualStateEvent event) {
        // Scrolls back to the top, then reads the stored result again, so the amount shown matches
        // the latest value in preferences.
        mNestedScrollView.fullScroll(View.FOCUS_UP);
        updateLoanCalcState();
    }
}
