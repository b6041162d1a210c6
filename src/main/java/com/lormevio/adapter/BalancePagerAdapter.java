/*
 * Builds the ViewPager pages of the balance header from a copied list of accounts. setAccounts
 * also records whether, and on which position, a count-up animation runs when pages are next
 * built. The pager calls instantiateItem to inflate a page, colour it for the gray mode, and fill
 * it either as the type -1 placeholder or as a real balance. A click on a page passes its account,
 * placeholder included, to the page listener if one is set.
 */
package com.lormevio.adapter;

import android.animation.ValueAnimator;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.fundgz.R;
import com.lormevio.funds.FundMainBalanceFragment;
import com.lormevio.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the balance header: one per account balance, or one placeholder page (type -1)
 * that asks to log in or to bind an account. With delay set, the balance of the selected page
 * counts up when the page is built.
 */
public class BalancePagerAdapter extends PagerAdapter {
    private final LayoutInflater inflater;
    private final FundMainBalanceFragment.BalanceMode mode;
    /**
     * Replaced wholesale by setAccounts; getAccounts hands out this live list, not a copy.
     */
    private final List<GjjDefaultUserData.AccountInfoEntity> accounts = new ArrayList<>();
    private PageListener pageListener;
    /**
     * Together with animatedPosition, decides whether a built page animates its balance.
     */
    private boolean delay;
    /**
     * -1 matches no page, so nothing counts up until setAccounts names a position.
     */
    private int animatedPosition = -1;

    public interface PageListener {
        void onAccountClick(GjjDefaultUserData.AccountInfoEntity account);
    }

    public BalancePagerAdapter(LayoutInflater inflater, FundMainBalanceFragment.BalanceMode mode) {
        this.inflater = inflater;
        this.mode = mode;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Both the accounts and the animation choice change together. With delay true and currPos 2,
     * only page 2 counts up when the pages are rebuilt.
     */
    public void setAccounts(List<GjjDefaultUserData.AccountInfoEntity> list, boolean delay, int currPos) {
        accounts.clear();
        accounts.addAll(list);
        this.delay = delay;
        this.animatedPosition = currPos;
        notifyDataSetChanged();
    }

    public List<GjjDefaultUserData.AccountInfoEntity> getAccounts() {
        return accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged rebuilds all pages, so the count-up on animatedPosition
        // replays on each rebuild while delay stays true.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.list_home_balance_page, container, false);
        TextView title = (TextView) page.findViewById(R.id.home_balance_title);
        TextView value = (TextView) page.findViewById(R.id.home_balance_value);
        TextView info = (TextView) page.findViewById(R.id.home_balance_info);
        // Gray mode swaps the layout's text colours for the primary text colour on all three
        // labels.
        if (mode == FundMainBalanceFragment.BalanceMode.Gray) {
            int color = inflater.getContext().getResources().getColor(R.color.gjj_text_primary);
            title.setTextColor(color);
            value.setTextColor(color);
            info.setTextColor(color);
        }
        final GjjDefaultUserData.AccountInfoEntity account = accounts.get(position);
        // A placeholder page has no balance. Its title invites login when logged out and account
        // binding when logged in, and its info line is emptied.
        if (account.getType() == -1) {
            boolean loggedIn = PreferenceUtils.isLoggedIn(inflater.getContext());
            title.setText(loggedIn ? R.string.home_balance_add_account : R.string.home_balance_login);
            value.setText(R.string.home_balance_none);
            info.setText("");
        } else {
            // businessType 0 gets the fund title; any other value gets the social-security title.
            title.setText(account.getBusinessType() == 0 ? R.string.home_balance_title_fund : R.string.home_balance_title_social);
            info.setText(inflater.getContext().getString(R.string.home_balance_info,
                    account.getCaddressName(), account.getCrealName(), account.getUpdatedate()));
            showBalance(value, account.cbalance, delay && position == animatedPosition);
        }
        // The listener is read at click time, so a listener set after the pages were built still
        // receives clicks.
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageListener != null) {
                    pageListener.onAccountClick(account);
                }
            }
        });
        container.addView(page);
        return page;
    }

    /**
     * Float.parseFloat throws NullPointerException for null and NumberFormatException for bad
     * text, and both are RuntimeExceptions caught here. Such a value shows "--" when null or empty
     * and the raw text otherwise, with no animation.
     */
    private void showBalance(final TextView view, final String balance, boolean countUp) {
        float amount;
        try {
            amount = Float.parseFloat(balance);
        } catch (RuntimeException e) {
            view.setText(balance == null || balance.isEmpty() ? "--" : balance);
            return;
        }
        // The final text is set first so it shows even without animation. The animator then
        // overwrites it from 0 up to the amount over 800 ms, formatting with two decimals, so
        // "1234.5" ends as "1234.50".
        view.setText(balance);
        if (countUp) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, amount);
            animator.setDuration(800);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setText(String.format("%.2f", (Float) animation.getAnimatedValue()));
                }
            });
            animator.start();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
