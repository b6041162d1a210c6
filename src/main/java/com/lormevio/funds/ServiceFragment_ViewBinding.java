/*
 * Fills ServiceFragment's seven bound view fields from the inflated layout and clears them again.
 * The constructor looks up each view by id and expected type, and unbind nulls every field, then
 * drops its own target reference.
 */
package com.lormevio.funds;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.fundgz.R;
import com.lormevio.ui.RefreshLayout;

public class ServiceFragment_ViewBinding<T extends ServiceFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required, so a missing id or wrong view type fails here rather than later, when
   * the field is first used.
   */
  public ServiceFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mPolicyNewsContainer = Utils.findRequiredViewAsType(source, R.id.ll_policy_news, "field 'mPolicyNewsContainer'", LinearLayout.class);
    target.mforumContainer = Utils.findRequiredViewAsType(source, R.id.ll_forum, "field 'mforumContainer'", LinearLayout.class);
    target.mEntryContainer = Utils.findRequiredViewAsType(source, R.id.ll_entry_layout, "field 'mEntryContainer'", LinearLayout.class);
    target.entryList = Utils.findRequiredViewAsType(source, R.id.gjj_service_entry, "field 'entryList'", RecyclerView.class);
    target.llAroundContainer = Utils.findRequiredViewAsType(source, R.id.ll_ambitus_service, "field 'llAroundContainer'", LinearLayout.class);
    target.mServiceTitle = Utils.findRequiredViewAsType(source, R.id.tv_aroundService, "field 'mServiceTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Since target is set to null at the end, a second unbind call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRefreshLayout = null;
    target.mPolicyNewsContainer = null;
    target.mforumContainer = null;
    target.mEntryContainer = null;
    target.entryList = null;
    target.llAroundContainer = null;
    target.mServiceTitle = null;

    this.target = null;
  }
}
