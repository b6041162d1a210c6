/*
 * Runs the app's main screen: a pager of fragments under a bottom tab bar, whose tabs depend on a
 * credit-card mode flag read once at creation. onCreate builds the tab models, then initViewPager
 * creates one fragment per model and maps each tab id to its page position. Tab clicks and page
 * changes go through selectTab, which keeps icons and title colours in step with the page. A new
 * intent can save and broadcast a chosen city. With a refresh flag it returns to the first page
 * and offers a dialog that opens the account query or asks for login, resuming on a later
 * notification event.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.interfaces.BackKeyHandler;
import com.lormevio.adapter.HomeFragmentAdapter;
import com.lormevio.utils.ViewUtils;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.LogOutEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.NotificationEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.HomeTabModel;
import com.lormevio.data.SupportCity;
import com.lormevio.fundgz.R;
import com.lormevio.utils.LoginDialogs;
import com.lormevio.utils.LoginDialogs.LoginBoxType;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.LocalCache;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.nets.CreditCardHelper;
import com.lormevio.ui.viewpager.NoScrollViewPager;
import com.youyu.yysharelib.ShareResultHelper;

import java.util.ArrayList;
import java.util.List;

public class FundHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab descriptions in page order. A model's index here is its pager position and its
     * fragment's index in fragments. initTabs fills this list before initViewPager reads it.
     */
    private final List<HomeTabModel> tabModels = new ArrayList<>();
    /**
     * One fragment per tab model, in the same order. The list is handed to the pager adapter and
     * indexed by page position in onKeyDown and onPageSelected.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Icon views keyed by tab id (0 to 4), not by page position, so selectTab looks them up
     * through the model's id.
     */
    private final SparseArray<ImageView> tabIcons = new SparseArray<>();
    // 标题
    private final SparseArray<TextView> tabTitles = new SparseArray<>();
    // 标签和页面position的映射
    private final SparseIntArray tabPositions = new SparseIntArray();
    // 页面vieweper
    private NoScrollViewPager viewPager;
    // 当前选择的tab
    private int currentTab = 0;
    /**
     * Set to 1 when the refresh dialog opens the login box for a logged-out user.
     * onNotificationEvent resets it to 0 and runs the account query once.
     */
    private int loginState;
    /**
     * Decides the loan tab's title and whether the help-loan tab, its fragment and its layouts
     * exist.
     */
    private boolean loanEnabled;
    /**
     * Written by hasBusinessAccount as it scans accounts and read by goToAccountQuery right after,
     * so the two calls must run in that order.
     */
    private int selectedBusinessType;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_fund_home);
        // Must be set before initTabs and initViewPager, which both read it. initTabs must also
        // run first because initViewPager iterates the models it builds.
        loanEnabled = CreditCardHelper.isCreditCardMode();
        initTabs();
        initViewPager();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The city is saved and broadcast only when both its code and its name are non-empty. A
        // missing extra leaves the stored preferences unchanged.
        SupportCity.ListEntity city = (SupportCity.ListEntity) intent.getSerializableExtra("CITY_SELECT");
        if (city != null) {
            if (!StringUtils.isEmpty(city.getCcitycode()) && !StringUtils.isEmpty(city.getCcityname())) {
                PreferenceUtils.putString("PARAMS_USER_CITYCODE", city.getCcitycode());
                PreferenceUtils.putString("PARAMS_USER_CITY", city.getCcityname());
                AppEventBus.getInstance().post(new CityChangeEvent(city));
            }
        }
        // Replacing the stored intent first makes the following getIntent read the new intent's
        // extras rather than the ones the activity started with.
        setIntent(intent);
        // A REFRESH extra of 111 jumps to the first page and shows the refresh dialog. Any other
        // value, or none (default -1), does nothing more.
        if (getIntent().getIntExtra("REFRESH", -1) == 111) {
            viewPager.setCurrentItem(0);
            showRefreshDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps the share result code to a toast: 0 success, 1 cancelled, 2 failure. Other codes
        // show nothing.
        ShareResultHelper.handleActivityResult(requestCode, resultCode, data, new ShareResultHelper.ResultListener() {
            @Override
            public void onResult(int platform, int stCode) {
                switch (stCode) {
                    case 0:
                        showToast("分享成功");
                        break;
                    case 1:
                        showToast("分享取消");
                        break;
                    case 2:
                        showToast("分享失敗");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 对于viewer里面的fragment有back的回调需要做专门处理
        if (viewPager != null && fragments.size() > viewPager.getCurrentItem()) {
            Fragment target = fragments.get(viewPager.getCurrentItem());
            if (target instanceof ClickHandler) {
                return ((ClickHandler) target).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTabs() {
        HomeTabModel homeTabModel = new HomeTabModel(0, getString(R.string.home_tab_title_home), R.drawable.gjj_tab_home_select, R.drawable.gjj_tab_home_unselect);
        // Tab id 1 keeps the same icons in both modes. Only its title switches between the loan
        // and wiki strings, depending on loanEnabled.
        HomeTabModel loanTabModel = new HomeTabModel(1, loanEnabled ? getString(R.string.home_tab_title_loan) : getString(R.string.home_tab_title_wiki), R.drawable.gjj_tab_loan_select, R.drawable.gjj_tab_loan_unselect);
        HomeTabModel serviceTabModel = new HomeTabModel(3, getString(R.string.home_tab_title_service), R.drawable.gjj_tab_service_select, R.drawable.gjj_tab_service_unselect);
        HomeTabModel userTabModel = new HomeTabModel(4, getString(R.string.home_tab_title_user), R.drawable.gjj_tab_mine_select, R.drawable.gjj_tab_mine_unselect);
        tabModels.add(homeTabModel);
        tabModels.add(loanTabModel);
        // The order of adds sets page order. Id 2 goes between ids 1 and 3 only in loan mode,
        // giving five tabs instead of four.
        if (loanEnabled) {
            HomeTabModel helpLoanTabModel = new HomeTabModel(2, getString(R.string.home_tab_title_help_loan), R.drawable.gjj_tab_help_select, R.drawable.gjj_tab_help_select);
            tabModels.add(helpLoanTabModel);
        }
        tabModels.add(serviceTabModel);
        tabModels.add(userTabModel);
    }

    private void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.gjj_pager);
        viewPager.setNoScroll(false);
        View tabLayoutRoot = findViewById(R.id.gjj_pager_titles);

        LinearLayout layout_tab_help_loan_placeholder = (LinearLayout) findViewById(R.id.layout_tab_help_loan_placeholder);
        // Both help-loan layouts follow loanEnabled. Without loan mode there is no visible
        // help-loan tab and no id 2 model.
        layout_tab_help_loan_placeholder.setVisibility(loanEnabled ? View.VISIBLE : View.GONE);
        LinearLayout layout_tab_help_loan = (LinearLayout) findViewById(R.id.layout_tab_help_loan);
        layout_tab_help_loan.setVisibility(loanEnabled ? View.VISIBLE : View.GONE);

        int size = tabModels.size();
        for (int i = 0; i < size; i++) {
            HomeTabModel tabModel = tabModels.get(i);
            // Records where each id landed, for example id 4 at position 4 in loan mode and at 3
            // otherwise, so onClick can turn a tab id into a page.
            tabPositions.put(tabModel.id, i);
            switch (tabModel.id) {
                case 0:
                    // The home page fragment is chosen once, here, from
                    // LormevioFund.isNewHomeEnabled.
                    if (LormevioFund.isNewHomeEnabled()) {
                        fragments.add(new NewMainFragment());
                    } else {
                        fragments.add(new FundMainFragment());
                    }
                    TextView homeText = (TextView) ViewUtils.findView(tabLayoutRoot, R.id.gjj_home_text);
                    homeText.setText(tabModel.title);
                    tabIcons.put(0, (ImageView) ViewUtils.findView(tabLayoutRoot, R.id.gjj_home_img));
                    tabTitles.put(0, homeText);
                    break;
                case 1:
                    fragments.add(new LoanWebFragment());
                    TextView loanText = (TextView) ViewUtils.findView(tabLayoutRoot, R.id.gjj_loan_text);
                    loanText.setText(tabModel.title);
                    tabIcons.put(1, (ImageView) ViewUtils.findView(tabLayoutRoot, R.id.gjj_loan_img));
                    tabTitles.put(1, loanText);
                    break;
                case 2:
                    fragments.add(new HelpLoanFragment());
                    // Unlike the other tabs, the help-loan views are found under the help-loan
                    // layout rather than the shared tab root.
                    TextView helpLoanText = (TextView) ViewUtils.findView(layout_tab_help_loan, R.id.gjj_help_text);
                    helpLoanText.setText(tabModel.title);
                    tabIcons.put(2, (ImageView) ViewUtils.findView(layout_tab_help_loan, R.id.gjj_help_img));
                    tabTitles.put(2, helpLoanText);
                    break;
                case 3:
                    fragments.add(new ServiceFragment());
                    TextView paymentText = (TextView) ViewUtils.findView(tabLayoutRoot, R.id.gjj_payment_text);
                    paymentText.setText(tabModel.title);
                    tabIcons.put(3, (ImageView) ViewUtils.findView(tabLayoutRoot, R.id.gjj_payment_img));
                    tabTitles.put(3, paymentText);
                    break;
                case 4:
                    fragments.add(new UserCenterFragment());
                    TextView mineText = (TextView) ViewUtils.findView(tabLayoutRoot, R.id.gjj_mine_text);
                    mineText.setText(tabModel.title);
                    tabIcons.put(4, (ImageView) ViewUtils.findView(tabLayoutRoot, R.id.gjj_mine_img));
                    tabTitles.put(4, mineText);
                    break;
            }
        }

        HomeFragmentAdapter homeFragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment target = fragments.get(position);
                // Fragments that implement BackKeyHandler are told their new position before the
                // tab bar is restyled.
                if (target != null && target instanceof BackKeyHandler) {
                    ((BackKeyHandler) target).onSelected(position);
                }
                selectTab(position);
            }

        });
        viewPager.setAdapter(homeFragmentAdapter);
        // A limit equal to the page count keeps every fragment alive when switching tabs, instead
        // of destroying pages far from the current one.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(currentTab);
        // Setting item 0 on a fresh pager is not a change, so no page-selected callback fires.
        // selectTab is called directly to style the first tab.
        selectTab(currentTab);

        setClickListeners(R.id.layout_tab_home, R.id.layout_tab_loan, R.id.layout_tab_help_loan, R.id.layout_tab_service, R.id.layout_tab_user);

    }

    /**
     * Un-highlights the tab at currentTab and highlights the one at newPosition, turning positions
     * into ids through tabModels. Out-of-range positions are ignored. On the first call both are
     * 0, so the same tab is reset and then selected.
     */
    private void selectTab(int newPosition) {
        if (isValidTabIndex(newPosition)) {
            HomeTabModel tabModel;
            int oldTabIndex = currentTab;
            if (isValidTabIndex(oldTabIndex)) {
                tabModel = tabModels.get(oldTabIndex);
                tabIcons.get(tabModel.id).setImageResource(tabModel.unSelectedIcon);
                tabTitles.get(tabModel.id).setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_primary));
            }
            tabModel = tabModels.get(newPosition);
            tabIcons.get(tabModel.id).setImageResource(tabModel.selectedIcon);
            tabTitles.get(tabModel.id).setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.gjj_text_blue_3));
            currentTab = newPosition;
        }
    }

    @Override
    public void onClick(View v) {
        // Jumps without smooth scrolling to the page mapped from the tab id. The pager's
        // page-change listener then updates the tab styling.
        switch (v.getId()) {
            case R.id.layout_tab_home:
                viewPager.setCurrentItem(tabPositions.get(0), false);
                break;
            case R.id.layout_tab_loan:
                viewPager.setCurrentItem(tabPositions.get(1), false);
                break;
            case R.id.layout_tab_service:
                viewPager.setCurrentItem(tabPositions.get(3), false);
                break;
            case R.id.layout_tab_user:
                viewPager.setCurrentItem(tabPositions.get(4), false);
                break;
            case R.id.layout_tab_help_loan:
                viewPager.setCurrentItem(tabPositions.get(2), false);
                break;
        }
    }

    /**
     * Back presses and outside touches can't cancel this dialog; only its two buttons close it.
     * The left button just dismisses. The right one branches on login state.
     */
    private void showRefreshDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_refresh, null);
        final TextView tvLeft = (TextView) layout.findViewById(R.id.tv_left);
        final TextView tvRight = (TextView) layout.findViewById(R.id.tv_right);
        builder.setView(layout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtils.isLoggedIn(FundHomeActivity.this)) {
                    goToAccountQuery();
                    dialog.dismiss();
                } else {
                    LoginDialogs.showLoginDialog(getSupportFragmentManager(),
                            LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
                    // Marks a pending query so that the next NotificationEvent runs
                    // goToAccountQuery after login.
                    loginState = 1;
                    dialog.dismiss();
                }
            }
        });
    }

    private void goToAccountQuery() {
        // There are three outcomes. No cached accounts, or no account with business type 0, opens
        // AddAccountActivity. Otherwise the query screen opens with that account's number and
        // address code.
        if (ListUtils.isEmpty(LocalCache.getList("ACCOUNT_INFO", GjjDefaultUserData.AccountInfoEntity.class))) {
            openActivity(AddAccountActivity.class);
        } else if (hasBusinessAccount()) {
            List<GjjDefaultUserData.AccountInfoEntity> list = JsonUtils.parseList(LocalCache.getString("ACCOUNT_INFO"), GjjDefaultUserData.AccountInfoEntity.class);
            // selectedBusinessType here is the value hasBusinessAccount just set, which is 0 on
            // this branch; the query opens the first account of that type.
            int index = 0;
            while (list.get(index).businessType != selectedBusinessType) {
                index++;
            }
            String account = list.get(index).caccount;
            String address = list.get(index).caddressCode;
            startActivity(GjjQueryActivity.createIntent(getApplicationContext(), account, address, selectedBusinessType));
        } else {
            openActivity(AddAccountActivity.class);
        }
    }

    /**
     * Scans the cached accounts in order and returns true at the first one with business type 0.
     * As a side effect, selectedBusinessType holds the last type read. Example: types [1, 0] set
     * it to 1 then 0 and return true. Types [1, 2] leave it at 2 and return false. An empty list
     * leaves it unchanged.
     */
    private boolean hasBusinessAccount() {
        List<GjjDefaultUserData.AccountInfoEntity> list = JsonUtils.parseList(LocalCache.getString("ACCOUNT_INFO"), GjjDefaultUserData.AccountInfoEntity.class);
        if (!ListUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                selectedBusinessType = list.get(i).businessType;
                if (selectedBusinessType == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @com.squareup.otto.Subscribe
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        FundMainFragment.userDataLoaded = false;
        EntryNavigator.cache = null;
    }

    @com.squareup.otto.Subscribe
    public void onLogOutEvent(LogOutEvent event) {
        FundMainFragment.userDataLoaded = false;
        EntryNavigator.cache = null;
    }

    @com.squareup.otto.Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        FundMainFragment.userDataLoaded = false;
        EntryNavigator.cache = null;
    }

    @com.squareup.otto.Subscribe
    public void onNotificationEvent(NotificationEvent event) {
        // Acts only when the refresh dialog left a query pending. The flag is cleared before the
        // query, so a later event does not repeat it.
        if (loginState == 1) {
            loginState = 0;
            goToAccountQuery();
        }
    }

    /**
     * True from 0 up to tabModels.size() - 1, that is 0 to 4 in loan mode and 0 to 3 otherwise.
     */
    private boolean isValidTabIndex(int index) {
        return index >= 0 && index < tabModels.size();
    }
}
