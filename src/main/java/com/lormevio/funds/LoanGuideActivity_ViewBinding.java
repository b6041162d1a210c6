/*
 * Connects LoanGuideActivity's annotated fields to views found under the given source view, and
 * sends clicks on the submit text and the "more" panel to onCalcClick and onMoreClick. The
 * constructor fails on any required view that is missing. unbind nulls every field, removes both
 * click listeners and may be called only once.
 */
package com.lormevio.funds;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lormevio.fundgz.R;

public class LoanGuideActivity_ViewBinding<T extends LoanGuideActivity> implements Unbinder {
    protected T target;

    /**
     * The two clickable views are kept so that unbind can remove their listeners after the fields
     * are cleared.
     */
    private View view2131755546;
    private View view2131755398;

    public LoanGuideActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mGuideDesc = Utils.findRequiredViewAsType(source, R.id.loan_guide_desc, "field 'mGuideDesc'", TextView.class);
        View view;
        // One lookup serves both the field and the click method, which is why the description
        // names both.
        view = Utils.findRequiredView(source, R.id.loan_guide_resubmit, "field 'mSubmitTv' and method 'onCalcClick'");
        target.mSubmitTv = Utils.castView(view, R.id.loan_guide_resubmit, "field 'mSubmitTv'", TextView.class);
        view2131755546 = view;
        // ButterKnife's debouncing listener ignores a click that arrives before the previous
        // click's handler has finished posting, so a quick double tap starts one calculator.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCalcClick();
            }
        });
        target.mLoanMoneyTv = Utils.findRequiredViewAsType(source, R.id.iv_loan_money, "field 'mLoanMoneyTv'", TextView.class);
        target.mGuideTitlePanel = Utils.findRequiredViewAsType(source, R.id.guide_title_panel, "field 'mGuideTitlePanel'", LinearLayout.class);
        target.mRecommendLoanRv = Utils.findRequiredViewAsType(source, R.id.rv_guide_title, "field 'mRecommendLoanRv'", RecyclerView.class);
        target.mLoanGuideTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_loan_guide_title, "field 'mLoanGuideTitleTv'", TextView.class);
        // The "more" panel is stored as a plain View because no narrower type is needed.
        view = Utils.findRequiredView(source, R.id.include_loan_more, "field 'mLoanMoreTv' and method 'onMoreClick'");
        target.mLoanMoreTv = view;
        view2131755398 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMoreClick();
            }
        });
        target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nest_scroll_view, "field 'mNestedScrollView'", NestedScrollView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is cleared at the end of unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mGuideDesc = null;
        target.mSubmitTv = null;
        target.mLoanMoneyTv = null;
        target.mGuideTitlePanel = null;
        target.mRecommendLoanRv = null;
        target.mLoanGuideTitleTv = null;
        target.mLoanMoreTv = null;
        target.mNestedScrollView = null;

        // Removing the listeners drops the anonymous listeners' references to target along with
        // the binding's own.
        view2131755546.setOnClickListener(null);
        view2131755546 = null;
        view2131755398.setOnClickListener(null);
        view2131755398 = null;

        this.target = null;
    }
}
