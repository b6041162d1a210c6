/*
 * Builds static lookup tables that pair each main-screen key with a fragment class, a tab label
 * and a bottom-tab icon selector drawable. The static initializer first fills the two
 * fragment-class maps, then calls initTabSelector to fill tabSelectorMap. Only after that does it
 * build every MainConfigData, resolving each one's fragment through getCurrentMainFragment and its
 * icon through getCurrentTabSelector. That order matters because getCurrentTabSelector reads
 * tabSelectorMap and falls back to the plain default drawables when the list is missing. Callers
 * only read the finished entries through getMainConfigDataByKey.
 */
package com.jalvira.yypaf.utils;

import com.jalvira.anbcm.utils.AnbcmUtils;
import com.jalvira.applycard.view.fragment.ACApplyCardFragment;
import com.jalvira.loanmodule.view.fragment.LoanMainFragment;
import com.jalvira.pafmodule.view.fragment.PAFFundMainFiveFragment;
import com.jalvira.pafmodule.view.fragment.PAFFundMainFourFragment;
import com.jalvira.pafmodule.view.fragment.PAFFundMainFragment;
import com.jalvira.pafmodule.view.fragment.PAFFundMainOneFragment;
import com.jalvira.pafmodule.view.fragment.PAFFundMainSevenFragment;
import com.jalvira.pafmodule.view.fragment.PAFFundMainSixFragment;
import com.jalvira.pafmodule.view.fragment.PAFFundMainThreeFragment;
import com.jalvira.pafmodule.view.fragment.PAFFundMainTwoFragment;
import com.jalvira.pafmodule.view.fragment.PAFLoanSSFourFragment;
import com.jalvira.pafmodule.view.fragment.PAFLoanSSFragment;
import com.jalvira.pafmodule.view.fragment.PAFMainTempOneFrament;
import com.jalvira.pafmodule.view.fragment.PAFMainTempSencondFrament;
import com.jalvira.pafmodule.view.fragment.PAFSSMainFiveFragment;
import com.jalvira.pafmodule.view.fragment.PAFSSMainOneFragment;
import com.jalvira.pafmodule.view.fragment.PAFSSMainSevenFragment;
import com.jalvira.pafmodule.view.fragment.PAFSSMainSixFragment;
import com.jalvira.pafmodule.view.fragment.PAFSSMainThreeFragment;
import com.jalvira.pafmodule.view.fragment.PAFSSMainTwoFragment;
import com.jalvira.pafmodule.view.fragment.PAFServiceFragment;
import com.jalvira.pafmodule.view.fragment.PAFUserCenterFragment;
import com.jalvira.yypaf.R;
import com.jalvira.yypaf.bean.MainConfigData;
import com.jalvira.yypaf.bean.TabSelectorBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state is static and filled once when the class is first used. getMainConfigDataByKey returns
 * the same MainConfigData objects to every caller.
 */
public class TabConfig {
    /**
     * Holds the eight entries put in the static block, keyed by main-screen key. A key not put
     * there makes getMainConfigDataByKey return null.
     */
    private static HashMap<String, MainConfigData> mainConfigMap = new HashMap<>();
    /**
     * Maps the keys gjjdef and gjj01 to gjj07 to fund fragment classes. getCurrentMainFragment
     * reads it with the key gjj01.
     */
    private static HashMap<String, Class> gjjFragmentClassMap = new HashMap<>();
    /**
     * Maps the keys ssdef and ss01 to ss07 to fragment classes. It has no gjj01 key, so a lookup
     * by gjj01 here finds nothing.
     */
    private static HashMap<String, Class> ssFragmentClassMap = new HashMap<>();
    /**
     * Keyed by the same strings as the switch cases in initTabSelector. Each value is the shared
     * selectorBeans list itself, not a copy.
     */
    private static HashMap<String, List<TabSelectorBean>> tabSelectorMap = new HashMap<>();
    /**
     * Scratch list refilled by initTabSelector and then stored in tabSelectorMap. Clearing it also
     * changes whatever map entry already points at it.
     */
    private static ArrayList<TabSelectorBean> selectorBeans = new ArrayList<>();

    /**
     * Tab identities whose toString returns the display label. The labels, not the enum names, are
     * what TabSelectorBean names and getCurrentTabSelector compare against.
     */
    public enum TabName{
        TAB_MAIN("首页"),
        TAB_CARD("办卡"),
        TAB_LOAN("贷款"),
        TAB_SERVICE("服务"),
        TAB_MINE("我的");

        /**
         * Label text shown on the tab. It also serves as the lookup string passed to
         * getCurrentTabSelector and MainConfigData.
         */
        private String tabName;
        TabName(String tabName){
            this.tabName = tabName;
        }
        /**
         * Returns the label rather than the constant name. For example, TAB_LOAN.toString() yields
         * "贷款", and that is the string matched against TabSelectorBean.getTabName().
         */
        @Override
        public String toString() {
            return tabName;
        }
    }

    static {
        // The fields above are declared before this block, and Java runs static initializers in
        // textual order, so these maps already exist when they are filled here.
        gjjFragmentClassMap.put("gjjdef", PAFFundMainFragment.class);
        gjjFragmentClassMap.put("gjj01", PAFFundMainOneFragment.class);
        gjjFragmentClassMap.put("gjj02", PAFFundMainTwoFragment.class);
        gjjFragmentClassMap.put("gjj03", PAFFundMainThreeFragment.class);
        gjjFragmentClassMap.put("gjj04", PAFFundMainFourFragment.class);
        gjjFragmentClassMap.put("gjj05", PAFFundMainFiveFragment.class);
        gjjFragmentClassMap.put("gjj06", PAFFundMainSixFragment.class);
        gjjFragmentClassMap.put("gjj07", PAFFundMainSevenFragment.class);
        // The ss map maps key ss04 to PAFLoanSSFourFragment and key ssdef to PAFLoanSSFragment, so
        // its classes do not all share one naming pattern.
        ssFragmentClassMap.put("ssdef",PAFLoanSSFragment.class);
        ssFragmentClassMap.put("ss01",PAFSSMainOneFragment.class);
        ssFragmentClassMap.put("ss02",PAFSSMainTwoFragment.class);
        ssFragmentClassMap.put("ss03",PAFSSMainThreeFragment.class);
        ssFragmentClassMap.put("ss04",PAFLoanSSFourFragment.class);
        ssFragmentClassMap.put("ss05",PAFSSMainFiveFragment.class);
        ssFragmentClassMap.put("ss06",PAFSSMainSixFragment.class);
        ssFragmentClassMap.put("ss07",PAFSSMainSevenFragment.class);
        // Must run before the mainConfigMap puts below. Each of them calls getCurrentTabSelector,
        // which reads tabSelectorMap. Without this call that lookup finds no list and every tab
        // gets the unsuffixed default drawable.
        initTabSelector();
        // Each selector id is resolved once here and stored in MainConfigData as an int. Calling
        // initTabSelector again later does not change entries already built. For the card tab the
        // lookup under gjj01 yields main_tab_card_img_selector_01.
        mainConfigMap.put("main_card", new MainConfigData(ACApplyCardFragment.class,
                getCurrentTabSelector(TabName.TAB_CARD.toString()), TabName.TAB_CARD.toString()));
        mainConfigMap.put("main_loan", new MainConfigData(LoanMainFragment.class,
                getCurrentTabSelector(TabName.TAB_LOAN.toString()), TabName.TAB_LOAN.toString()));
        // getCurrentMainFragment looks up gjj01 in the fund map and finds PAFFundMainOneFragment,
        // so that class is used and the PAFFundMainFragment default is not. The icon resolves to
        // main_tab_fund_img_selector_01.
        mainConfigMap.put("main_fund", new MainConfigData(getCurrentMainFragment(gjjFragmentClassMap,
                PAFFundMainFragment.class), getCurrentTabSelector(TabName.TAB_MAIN.toString()),
                TabName.TAB_MAIN.toString(),"gjj01"));
        // The ss map has no gjj01 key, so getCurrentMainFragment returns the passed default,
        // PAFLoanSSFragment. The tab still uses the main label and the gjj01 fund icon.
        mainConfigMap.put("main_loan_fund",new MainConfigData(getCurrentMainFragment(ssFragmentClassMap,
                PAFLoanSSFragment.class), getCurrentTabSelector(TabName.TAB_MAIN.toString()),
                TabName.TAB_MAIN.toString(),"gjj01"));
        mainConfigMap.put("main_service", new MainConfigData(PAFServiceFragment.class,
                getCurrentTabSelector(TabName.TAB_SERVICE.toString()), TabName.TAB_SERVICE.toString()));
        // Like main_fund and main_loan_fund, this entry passes the extra gjj01 argument. The card,
        // loan, service and two temp entries use the three-argument constructor.
        mainConfigMap.put("main_mine", new MainConfigData(PAFUserCenterFragment.class,
                getCurrentTabSelector(TabName.TAB_MINE.toString()), TabName.TAB_MINE.toString(),"gjj01"));
        // Both temp entries name their fragment class directly and share the main tab label and
        // icon with main_fund.
        mainConfigMap.put("main_fund_temp_one",new MainConfigData(PAFMainTempOneFrament.class,
                getCurrentTabSelector(TabName.TAB_MAIN.toString()), TabName.TAB_MAIN.toString()));
        mainConfigMap.put("main_fund_temp_two",new MainConfigData(PAFMainTempSencondFrament.class,
                getCurrentTabSelector(TabName.TAB_MAIN.toString()), TabName.TAB_MAIN.toString()));
    }

    /**
     * Plain map read with no fallback. A null or unknown key returns null, so callers must handle
     * a missing entry.
     */
    public static MainConfigData getMainConfigDataByKey(String skinKey) {
        return mainConfigMap.get(skinKey);
    }

    /**
     * Public and callable again after class setup. Each call rebuilds the shared list for the
     * switch key and stores it under that key.
     */
    public static void initTabSelector() {
        // Clearing first keeps repeated calls from appending a second set of five beans. Because
        // tabSelectorMap holds this same list object, the stored entry is emptied until the branch
        // below refills it.
        selectorBeans.clear();
        // The switch subject is the constant gjj01, so the branch taken is the one under case
        // gjj01. Its result is what getCurrentTabSelector finds under the same key.
        switch ("gjj01") {
            case "gjjdef":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector));
                tabSelectorMap.put("gjjdef", selectorBeans);
                break;
            // Adds five beans in the order main, card, loan, service, mine, each paired with the
            // _01 variant of that tab's selector drawable.
            case "gjj01":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_01));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_01));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_01));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_01));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_01));
                // The map entry is the shared list, not a copy. Later clears of selectorBeans show
                // through this entry.
                tabSelectorMap.put("gjj01", selectorBeans);
                break;
            // Each remaining gjj case follows the same shape. It adds five beans in tab order with
            // drawables suffixed by its own number and stores the list under its own key.
            case "gjj02":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_02));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_02));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_02));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_02));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_02));
                tabSelectorMap.put("gjj02", selectorBeans);
                break;
            case "gjj03":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_03));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_03));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_03));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_03));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_03));
                tabSelectorMap.put("gjj03", selectorBeans);
                break;
            case "gjj04":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_04));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_04));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_04));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_04));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_04));
                tabSelectorMap.put("gjj04", selectorBeans);
                break;
            case "gjj05":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_05));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_05));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_05));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_05));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_05));
                tabSelectorMap.put("gjj05", selectorBeans);
                break;
            case "gjj06":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_06));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_06));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_06));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_06));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_06));
                tabSelectorMap.put("gjj06", selectorBeans);
                break;
            case "gjj07":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_07));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_07));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_07));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_07));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_07));
                tabSelectorMap.put("gjj07", selectorBeans);
                break;
            // Uses the same unsuffixed drawables as gjjdef. The ss01 to ss07 cases that follow use
            // the _ss_ numbered drawable variants.
            case "ssdef":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector));
                tabSelectorMap.put("ssdef", selectorBeans);
                break;
            case "ss01":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_ss_01));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_ss_01));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_ss_01));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_ss_01));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_ss_01));
                tabSelectorMap.put("ss01", selectorBeans);
                break;
            case "ss02":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_ss_02));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_ss_02));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_ss_02));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_ss_02));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_ss_02));
                tabSelectorMap.put("ss02", selectorBeans);
                break;
            case "ss03":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_ss_03));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_ss_03));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_ss_03));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_ss_03));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_ss_03));
                tabSelectorMap.put("ss03", selectorBeans);
                break;
            case "ss04":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_ss_04));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_ss_04));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_ss_04));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_ss_04));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_ss_04));
                tabSelectorMap.put("ss04", selectorBeans);
                break;
            case "ss05":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_ss_05));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_ss_05));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_ss_05));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_ss_05));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_ss_05));
                tabSelectorMap.put("ss05", selectorBeans);
                break;
            case "ss06":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_ss_06));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_ss_06));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_ss_06));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_ss_06));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_ss_06));
                tabSelectorMap.put("ss06", selectorBeans);
                break;
            case "ss07":
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MAIN.toString(),
                        R.drawable.main_tab_fund_img_selector_ss_07));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_CARD.toString(),
                        R.drawable.main_tab_card_img_selector_ss_07));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_LOAN.toString(),
                        R.drawable.main_tab_loan_img_selector_ss_07));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_SERVICE.toString(),
                        R.drawable.main_tab_service_img_selector_ss_07));
                selectorBeans.add(new TabSelectorBean(TabName.TAB_MINE.toString(),
                        R.drawable.main_tab_mine_img_selector_ss_07));
                tabSelectorMap.put("ss07", selectorBeans);
                break;
            // Any other key adds no beans and no map entry, leaving selectorBeans empty after the
            // clear above.
            default:
                break;
        }

    }

    /**
     * Picks a fragment class out of whichever map is passed, always by the key gjj01. It falls
     * back to defaultFragment when that key is absent or maps to null.
     */
    public static Class getCurrentMainFragment(HashMap<String, Class> classHashMap, Class defaultFragment) {
        // With gjjFragmentClassMap this finds PAFFundMainOneFragment. With ssFragmentClassMap it
        // finds null because that map has only ss keys.
        Class fragmentClass = classHashMap.get("gjj01");
        // Example: for the ss map, fragmentClass is null, so the result is the PAFLoanSSFragment
        // passed by the main_loan_fund entry.
        return fragmentClass != null ? fragmentClass : defaultFragment;
    }

    /**
     * Returns the selector drawable id for a tab label. It searches the list stored under gjj01
     * first, then falls back to a fixed mapping onto the unsuffixed drawables.
     */
    public static int getCurrentTabSelector(String tabName) {
        // Reads tabSelectorMap, so results depend on initTabSelector having run for gjj01. Before
        // that, this lookup finds no list.
        List<TabSelectorBean> selectorBeans = tabSelectorMap.get("gjj01");
        // The loop runs only when AnbcmUtils reports the list as non-empty. Otherwise control goes
        // straight to the fallback mapping below.
        if (AnbcmUtils.isNotEmptyList(selectorBeans)) {
            for (TabSelectorBean bean : selectorBeans) {
                // Calls equals on the argument, so a null tabName throws here whenever the list is
                // non-empty. The first bean with a matching label wins; for "服务" that is
                // main_tab_service_img_selector_01.
                if (tabName.equals(bean.getTabName())) {
                    return bean.getSelectorId();
                }
            }
        }

        // Fallback when no bean matches. Each known label maps to its unsuffixed drawable, and any
        // other string, including null, maps to main_tab_fund_img_selector because the constant is
        // the receiver of equals.
        return TabName.TAB_MAIN.toString().equals(tabName) ? R.drawable.main_tab_fund_img_selector :
                TabName.TAB_CARD.toString().equals(tabName) ? R.drawable.main_tab_card_img_selector :
                        TabName.TAB_LOAN.toString().equals(tabName) ? R.drawable.main_tab_loan_img_selector :
                                TabName.TAB_SERVICE.toString().equals(tabName) ? R.drawable.main_tab_service_img_selector :
                                        TabName.TAB_MINE.toString().equals(tabName) ? R.drawable.main_tab_mine_img_selector : R.drawable.main_tab_fund_img_selector;
    }
}
