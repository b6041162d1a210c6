package com.lormevio.nets;

import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundgz.R;
import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.ServiceCenterActivity;
import com.lormevio.utils.PreferenceUtils;

/**
 * The loan and credit-card features are on while the loan tab shows the loan page rather than
 * another page (the wiki). The tab comes from the app config's tabConfig, stored by the splash
 * screen under LOAN_PAGE_INFO_TITLE; before any is stored the tab is the loan page.
 */
public class CreditCardHelper {

    public static boolean isCreditCardMode() {
        return isLoanTitle(PreferenceUtils.getString("LOAN_PAGE_INFO_TITLE", loanTitle()));
    }

    /** With an event, the state its tab config gives; without one, the stored state. */
    public static boolean isEnabled(HomeTabUpdateEvent event) {
        return event == null ? isCreditCardMode() : isLoanTitle(event.getTabTitle());
    }

    /** The entry shown instead of a credit-card entry while the features are off: all services. */
    public static GjjHomeEntryItemData getCreditCardEntry() {
        GjjHomeEntryItemData entry = new GjjHomeEntryItemData(1, 0,
                LormevioFund.getInstance().getString(R.string.gjj_service_entry));
        entry.setTarget("intent:#Intent;component=pkg/" + ServiceCenterActivity.class.getName() + ";end");
        return entry;
    }

    private static String loanTitle() {
        return LormevioFund.getInstance().getString(R.string.home_tab_title_loan);
    }

    private static boolean isLoanTitle(String title) {
        return loanTitle().equals(title);
    }
}
