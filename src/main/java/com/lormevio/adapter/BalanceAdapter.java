/*
 * Turns a list of balance entries into ViewPager pages. setData or clear replaces a private copy
 * of the list and notifies the pager. The pager then calls instantiateItem to inflate and fill one
 * page per position, and destroyItem to remove it. Because getItemPosition answers POSITION_NONE,
 * every notify makes the pager drop and rebuild all live pages, so new data always shows.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.fundgz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The balance pages of the new home header: one page per balance with its kind, amount, account
 * and the days since the account was updated.
 */
public class BalanceAdapter extends PagerAdapter {
    private final Context context;
    private final int layoutId;
    /**
     * A private copy, so later edits to the caller's list do not reach the pages until setData is
     * called again.
     */
    private final List<GjjDefaultUserData.UserBalanceEntity> balances = new ArrayList<>();

    public BalanceAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /** null shows no page. */
    public void setData(List<GjjDefaultUserData.UserBalanceEntity> data) {
        balances.clear();
        if (data != null) {
            balances.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        setData(null);
    }

    @Override
    public int getCount() {
        return balances.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page is still valid, which forces a full
        // rebuild after each setData.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GjjDefaultUserData.UserBalanceEntity balance = balances.get(position);
        View page = LayoutInflater.from(context).inflate(layoutId, container, false);
        // A type outside the string array falls back to the first kind. With four kinds, type 7 or
        // -1 shows kinds[0].
        String[] kinds = context.getResources().getStringArray(R.array.gjj_query_balance_types);
        ((TextView) page.findViewById(R.id.tv_balance_kind)).setText(
                kinds[balance.type >= 0 && balance.type < kinds.length ? balance.type : 0]);
        ((TextView) page.findViewById(R.id.tv_balance_amount)).setText(balance.cbalance);
        ((TextView) page.findViewById(R.id.tv_balance_info)).setText(
                context.getString(R.string.home_new_balance_info, balance.caccount, balance.updateddays));
        // The inflated page is both the view added to the container and the key returned to the
        // pager, which is why isViewFromObject only compares identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
