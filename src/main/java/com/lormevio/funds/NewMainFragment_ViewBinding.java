package com.lormevio.funds;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.fundgz.R;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.banner.SimpleBanner;
import com.lormevio.ui.customview.NoticeView;

/**
 * Binds the views of a NewMainFragment by id into its fields and clears them again. The
 * constructor looks up eighteen views under source and writes each one into the matching field of
 * target. unbind sets the same eighteen fields to null and then forgets target, so one instance
 * binds once and can be unbound once.
 */
public class NewMainFragment_ViewBinding<T extends NewMainFragment> implements Unbinder {
    /**
     * Becomes null after unbind, which is what the guard in unbind checks.
     */
    protected T target;

    /**
     * source must contain every id listed here; a missing view makes the required lookup throw,
     * with the field name in its message.
     */
    public NewMainFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Fields declared as plain View use findRequiredView; the others use the typed lookup,
        // which also fails when the view found has another class.
        target.mBalancePanel = Utils.findRequiredView(source, R.id.include_balance_panel, "field 'mBalancePanel'");
        target.mBalancePager = Utils.findRequiredViewAsType(source, R.id.pager_balance, "field 'mBalancePager'", ViewPager.class);
        target.mRefreshHomeLayout = Utils.findRequiredViewAsType(source, R.id.refresh_home_layout, "field 'mRefreshHomeLayout'", RefreshLayout.class);
        target.mIndicatorPanel = Utils.findRequiredViewAsType(source, R.id.indicator_panel, "field 'mIndicatorPanel'", LinearLayout.class);
        target.mSimpleBanner = Utils.findRequiredViewAsType(source, R.id.simple_banner, "field 'mSimpleBanner'", SimpleBanner.class);
        target.mEntryViewRv = Utils.findRequiredViewAsType(source, R.id.rv_chanel, "field 'mEntryViewRv'", RecyclerView.class);
        target.mRecommendLoanMore = Utils.findRequiredView(source, R.id.tv_loan_more, "field 'mRecommendLoanMore'");
        target.mRecommendLoanRv = Utils.findRequiredViewAsType(source, R.id.rv_recommend_loan, "field 'mRecommendLoanRv'", RecyclerView.class);
        target.mRecommendLoanTv = Utils.findRequiredViewAsType(source, R.id.tv_recommend_loan_title, "field 'mRecommendLoanTv'", TextView.class);
        target.mCreditCardMore = Utils.findRequiredView(source, R.id.tv_credit_card_more, "field 'mCreditCardMore'");
        target.mCreditCardRv = Utils.findRequiredViewAsType(source, R.id.rv_credit_card, "field 'mCreditCardRv'", RecyclerView.class);
        target.mCreditCardTv = Utils.findRequiredViewAsType(source, R.id.tv_credit_card_title, "field 'mCreditCardTv'", TextView.class);
        target.mCreditCardNotiTv = Utils.findRequiredViewAsType(source, R.id.tv_credit_card_notification_title, "field 'mCreditCardNotiTv'", TextView.class);
        // A second NoticeView, separate from notice_view bound at the end, each in its own field.
        target.mCardNoticeView = Utils.findRequiredViewAsType(source, R.id.card_notice_view, "field 'mCardNoticeView'", NoticeView.class);
        target.mHomeMessageIv = Utils.findRequiredViewAsType(source, R.id.iv_home_message, "field 'mHomeMessageIv'", ImageView.class);
        target.mHomeCityTv = Utils.findRequiredViewAsType(source, R.id.tv_home_city, "field 'mHomeCityTv'", TextView.class);
        target.mQueryFoundTv = Utils.findRequiredViewAsType(source, R.id.tv_query_found, "field 'mQueryFoundTv'", TextView.class);
        target.mNoticeView = Utils.findRequiredViewAsType(source, R.id.notice_view, "field 'mNoticeView'", NoticeView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling each field leaves the fragment with no references to views from the released
        // layout.
        target.mBalancePanel = null;
        target.mBalancePager = null;
        target.mRefreshHomeLayout = null;
        target.mIndicatorPanel = null;
        target.mSimpleBanner = null;
        target.mEntryViewRv = null;
        target.mRecommendLoanMore = null;
        target.mRecommendLoanRv = null;
        target.mRecommendLoanTv = null;
        target.mCreditCardMore = null;
        target.mCreditCardRv = null;
        target.mCreditCardTv = null;
        target.mCreditCardNotiTv = null;
        target.mCardNoticeView = null;
        target.mHomeMessageIv = null;
        target.mHomeCityTv = null;
        target.mQueryFoundTv = null;
        target.mNoticeView = null;

        // Clearing target makes the guard above reject any later call.
        this.target = null;
    }
}
