/*
 * Connects HelpLoanFragment's annotated fields to their views. The constructor looks up each view
 * by id in the inflated layout and casts it, and unbind sets every field back to null. unbind can
 * succeed only once per instance; a second call finds no target and throws.
 */
package com.lormevio.funds;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.fundgz.R;

public class HelpLoanFragment_ViewBinding<T extends HelpLoanFragment> implements Unbinder {
    protected T target;

    /**
     * findRequiredViewAsType fails, naming the quoted field, if an id is missing from source or
     * the view has the wrong type. Every id here must therefore exist in the layout.
     */
    public HelpLoanFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mTv_limit = Utils.findRequiredViewAsType(source, R.id.tv_information_limit, "field 'mTv_limit'", TextView.class);
        target.mTv_condition = Utils.findRequiredViewAsType(source, R.id.tv_information_condition, "field 'mTv_condition'", TextView.class);
        target.mTv_financial = Utils.findRequiredViewAsType(source, R.id.tv_information_financial, "field 'mTv_financial'", TextView.class);
        target.mTv_service = Utils.findRequiredViewAsType(source, R.id.tv_information_service, "field 'mTv_service'", TextView.class);
        target.mApply = Utils.findRequiredViewAsType(source, R.id.tv_apply, "field 'mApply'", TextView.class);
        target.mApplyNumber = Utils.findRequiredViewAsType(source, R.id.tv_applyNumber, "field 'mApplyNumber'", TextView.class);
        target.mTvSound = Utils.findRequiredViewAsType(source, R.id.tv_sound, "field 'mTvSound'", ListView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTv_limit = null;
        target.mTv_condition = null;
        target.mTv_financial = null;
        target.mTv_service = null;
        target.mApply = null;
        target.mApplyNumber = null;
        target.mTvSound = null;

        this.target = null;
    }
}
