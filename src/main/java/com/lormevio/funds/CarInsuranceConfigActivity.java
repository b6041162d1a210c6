/*
 * Shows a configuration screen of ten insurance items, each with a check view and a price text;
 * three of them also have a collapsible radio group of options. All state lives in the
 * CarInsuranceManager singleton: onCreate registers this activity as its listener and onDestroy
 * removes it, and refreshItem redraws one row by key from the manager's prices, option lists,
 * stored indices and checked flags. Input flows the other way: row taps flip check views, check
 * changes and radio selections are written back to the manager, and a validation failure is shown
 * as a toast instead. Icon taps open explanatory dialogs, and the resubmit button leaves for
 * CarInsuranceActivity.
 */
package com.lormevio.funds;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lormevio.carinsurance.CalculationException;
import com.lormevio.carinsurance.CarInsuranceListener;
import com.lormevio.carinsurance.CarInsuranceManager;
import com.lormevio.carinsurance.InsuranceValidationException;
import com.lormevio.data.PeiFuItemData;
import com.lormevio.data.RateItemData;
import com.lormevio.fundgz.R;
import com.lormevio.utils.IntParser;
import com.lormevio.ui.customview.CheckedChangeListener;
import com.lormevio.ui.customview.CheckedTextViewEx;
import com.lormevio.ui.customview.FNRadioGroup;
import com.youyu.yystat.StatAgent;

import java.util.List;

/**
 * Serves as the manager's listener, receiving refreshItem calls with an item key, and as the check
 * listener for all ten check views; onClick overrides the base activity's click handler.
 */
public class CarInsuranceConfigActivity extends BaseActivity implements CarInsuranceListener, CheckedChangeListener {

    /**
     * The JQX row has only a check and a price, with no tip icon or option group among the click
     * ids.
     */
    private CheckedTextViewEx jqxCheck;
    private TextView jqxText;

    private CheckedTextViewEx dsfzrxCheck;
    private TextView dsfzrxText;
    /**
     * Option buttons are rebuilt by refreshItem from the manager's list; the position of the
     * checked child is the index the manager stores, as a string.
     */
    private FNRadioGroup dsfzrxPeifuGroup;

    private CheckedTextViewEx clssxCheck;
    private TextView clssxText;

    private CheckedTextViewEx qcdqxCheck;
    private TextView qcdqxText;

    private CheckedTextViewEx blddpsxCheck;
    private TextView blddpsxText;
    /**
     * Same scheme as the DSFZRX group, but the buttons are built from the manager's rate list and
     * labelled with its insurance type text.
     */
    private FNRadioGroup blddpsxSfwjkcGroup;

    private CheckedTextViewEx zrssxCheck;
    private TextView zrssxText;

    private CheckedTextViewEx bjmpxCheck;
    private TextView bjmpxText;

    private CheckedTextViewEx wgzrxCheck;
    private TextView wgzrxText;

    private CheckedTextViewEx csryzrxCheck;
    private TextView csryzrxText;

    private CheckedTextViewEx cshhxCheck;
    private TextView cshhxText;
    /**
     * Same scheme as the DSFZRX group, built from the manager's CSHHX amount list.
     */
    private FNRadioGroup cshhxPeifuGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_insurance_config);
        // Views must be looked up before refreshAll, since every refreshItem branch writes to
        // these fields.
        initViews();
        // Registers with the singleton so that later refreshItem calls from the manager reach this
        // screen; this is undone in onDestroy.
        CarInsuranceManager.getInstance().addListener(this);
        refreshAll();
    }

    private void initViews() {
        jqxCheck = (CheckedTextViewEx) findViewById(R.id.insurance_jqx_check);
        jqxText = (TextView) findViewById(R.id.insurance_jqx_text);

        dsfzrxCheck = (CheckedTextViewEx) findViewById(R.id.insurance_dsfzrx_check);
        dsfzrxCheck.setOnCheckedChangeListener(this);
        dsfzrxText = (TextView) findViewById(R.id.insurance_dsfzrx_text);
        dsfzrxPeifuGroup = (FNRadioGroup) findViewById(R.id.insurance_dsfzrx_peifu_group);

        clssxCheck = (CheckedTextViewEx) findViewById(R.id.insurance_clssx_check);
        clssxText = (TextView) findViewById(R.id.insurance_clssx_text);

        qcdqxCheck = (CheckedTextViewEx) findViewById(R.id.insurance_qcdqx_check);
        qcdqxText = (TextView) findViewById(R.id.insurance_qcdqx_text);

        blddpsxCheck = (CheckedTextViewEx) findViewById(R.id.insurance_blddpsx_check);
        blddpsxText = (TextView) findViewById(R.id.insurance_blddpsx_text);
        blddpsxSfwjkcGroup = (FNRadioGroup) findViewById(R.id.insurance_blddpsx_sfwjkc_group);

        zrssxCheck = (CheckedTextViewEx) findViewById(R.id.insurance_zrssx_check);
        zrssxText = (TextView) findViewById(R.id.insurance_zrssx_text);

        bjmpxCheck = (CheckedTextViewEx) findViewById(R.id.insurance_bjmpx_check);
        bjmpxText = (TextView) findViewById(R.id.insurance_bjmpx_text);

        wgzrxCheck = (CheckedTextViewEx) findViewById(R.id.insurance_wgzrx_check);
        wgzrxText = (TextView) findViewById(R.id.insurance_wgzrx_text);

        csryzrxCheck = (CheckedTextViewEx) findViewById(R.id.insurance_csryzrx_check);
        csryzrxText = (TextView) findViewById(R.id.insurance_csryzrx_text);

        cshhxCheck = (CheckedTextViewEx) findViewById(R.id.insurance_cshhx_check);
        cshhxText = (TextView) findViewById(R.id.insurance_cshhx_text);
        cshhxPeifuGroup = (FNRadioGroup) findViewById(R.id.insurance_cshhx_peifu_group);

        // Each id passed here has a matching case in onClick: row layouts toggle checks, icons
        // open tips, group heads expand or collapse, and the last id is the resubmit button.
        setClickListeners(
                R.id.insurance_jqx_layout,

                R.id.insurance_dsfzrx_layout,
                R.id.insurance_dsfzrx_icon,
                R.id.insurance_dsfzrx_peifu_group_head_layout,

                R.id.insurance_clssx_layout,
                R.id.insurance_clssx_icon,

                R.id.insurance_qcdqx_layout,
                R.id.insurance_qcdqx_icon,

                R.id.insurance_blddpsx_layout,
                R.id.insurance_blddpsx_icon,
                R.id.insurance_blddpsx_sfwjkc_group_head_layout,

                R.id.insurance_zrssx_layout,
                R.id.insurance_zrssx_icon,

                R.id.insurance_bjmpx_layout,
                R.id.insurance_bjmpx_icon,

                R.id.insurance_wgzrx_layout,
                R.id.insurance_wgzrx_icon,

                R.id.insurance_csryzrx_layout,
                R.id.insurance_csryzrx_icon,

                R.id.insurance_cshhx_layout,
                R.id.insurance_cshhx_icon,
                R.id.insurance_cshhx_peifu_group_head_layout,

                R.id.car_insurance_resubmit_btn);

        // Routes each check change to onCheckedChanged, which writes the new state to the manager.
        bindCheckListeners(
                jqxCheck,
                dsfzrxCheck,
                clssxCheck,
                qcdqxCheck,
                blddpsxCheck,
                zrssxCheck,
                bjmpxCheck,
                wgzrxCheck,
                csryzrxCheck,
                cshhxCheck);

    }

    /**
     * 刷新所有对象
     */
    public void refreshAll() {
        // Only the ten base keys are passed here; the three *_INDEX keys, which set a group's
        // header label and its row price, run only when refreshItem is called with those keys.
        refreshItem("JQX");
        refreshItem("DSFZRX");
        refreshItem("CLSSX");
        refreshItem("QCDQX");
        refreshItem("BLDDPSX");
        refreshItem("ZRSSX");
        refreshItem("BJMPX");
        refreshItem("WGZRX");
        refreshItem("CSRYZRX");
        refreshItem("CSHHX");
    }

    /**
     * 刷新指定对象
     *
     * @param apiName 对象名称
     */
    @Override
    public void refreshItem(String apiName) {
        // The key is switched on as a String, so a null apiName throws NullPointerException, and
        // an unknown key reaches default and changes nothing.
        switch (apiName) {
            case "JQX": {
                try {
                    double price = CarInsuranceManager.getInstance().getJqxPrice();
                    jqxText.setText(IntParser.formatAmount(price, 0));
                } catch (CalculationException e) {
                    // A failed calculation blanks the price instead of leaving a stale one. The
                    // check below sits outside the try, so it is synced from the manager either
                    // way.
                    jqxText.setText("");
                }

                jqxCheck.setChecked(CarInsuranceManager.getInstance().isJqxChecked());
                break;
            }
            case "DSFZRX": {
                try {
                    List<PeiFuItemData> peifuList = CarInsuranceManager.getInstance().getDsfzrxPeifuList();
                    // A null or empty list leaves the existing buttons and their listener exactly
                    // as they were.
                    if (peifuList != null && peifuList.size() > 0) {
                        dsfzrxPeifuGroup.setChildMargin(0, 0,
                                getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_right),
                                getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_bottom));
                        // Converts the checked button id into its child position and stores it in
                        // the manager as a string, so the stored index always refers to button
                        // order and not to view ids.
                        dsfzrxPeifuGroup.setOnCheckedChangeListener(new FNRadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(FNRadioGroup group, int checkedId) {
                                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                                int index = group.indexOfChild(rb);
                                CarInsuranceManager.getInstance().setDsfzrxPeifuIndex(String.valueOf(index));
                            }
                        });
                        // Clearing first keeps repeated refreshes from appending a second set of
                        // buttons after the old ones.
                        dsfzrxPeifuGroup.removeAllViews();
                        // Example: with a stored index of "1" and three amounts, the loop builds
                        // three buttons and checks only the second; a stored "5" matches no i, so
                        // no button is checked.
                        int selIndex = IntParser.parseIntOrDefault(CarInsuranceManager.getInstance().getDsfzrxPeifuIndex(), 0);
                        for (int i = 0; i < peifuList.size(); i++) {
                            // Inflated with a null parent, so the item layout's own layout params
                            // are dropped; addView below supplies width and height from dimension
                            // resources instead.
                            RadioButton btn = (RadioButton) getLayoutInflater().inflate(R.layout.layout_car_insurance_radio_btn_item, null);
                            // Each amount arrives as a string; it is parsed to a double and then
                            // formatted back into the button label.
                            double peifuPrice = IntParser.parseDouble(peifuList.get(i).getPeifuprice());
                            btn.setText(IntParser.formatAmount(peifuPrice, 0));
                            dsfzrxPeifuGroup.addView(btn,
                                    getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_width),
                                    getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_height));
                            if (selIndex == i) {
                                btn.setChecked(true);
                            }
                        }
                    }
                } catch (CalculationException e) {
                }

                // Runs even when fetching the list threw, so the check mirrors the manager's flag
                // in every case.
                dsfzrxCheck.setChecked(CarInsuranceManager.getInstance().isDsfzrxChecked());
                break;
            }
            // Updates only the group's header label and the row price for the current choice; it
            // does not rebuild or re-check any buttons.
            case "DSFZRX_PEIFU_INDEX": {
                int selIndex = IntParser.parseIntOrDefault(CarInsuranceManager.getInstance().getDsfzrxPeifuIndex(), 0);
                // The index must address an existing child. Before any buttons are built the count
                // is 0, so the header and price keep their previous text; the same holds for an
                // index at or past the end.
                if (dsfzrxPeifuGroup != null && selIndex < dsfzrxPeifuGroup.getChildCount()) {
                    RadioButton rb = (RadioButton) dsfzrxPeifuGroup.getChildAt(selIndex);
                    TextView headText = (TextView) findViewById(R.id.insurance_dsfzrx_peifu_group_head_text);
                    // The header copies the chosen button's label, which is the amount text
                    // formatted when the group was built.
                    headText.setText(rb.getText());
                    try {
                        // The DSFZRX branch above never writes dsfzrxText; the row price is set
                        // only here, from the price for the currently stored choice.
                        double price = CarInsuranceManager.getInstance().getDsfzrxPeifuPrice();
                        dsfzrxText.setText(IntParser.formatAmount(price, 0));
                    } catch (CalculationException e) {
                        dsfzrxText.setText("");
                    }
                }
                break;
            }
            case "CLSSX": {
                try {
                    double price = CarInsuranceManager.getInstance().getClssxPrice();
                    clssxText.setText(IntParser.formatAmount(price, 0));
                } catch (CalculationException e) {
                    clssxText.setText("");
                }

                clssxCheck.setChecked(CarInsuranceManager.getInstance().isClssxChecked());
                break;
            }
            case "QCDQX": {
                try {
                    double price = CarInsuranceManager.getInstance().getQcdqxPrice();
                    qcdqxText.setText(IntParser.formatAmount(price, 0));
                } catch (CalculationException e) {
                    qcdqxText.setText("");
                }

                qcdqxCheck.setChecked(CarInsuranceManager.getInstance().isQcdqxChecked());
                break;
            }
            case "BLDDPSX": {
                try {
                    // Mirrors the DSFZRX branch: set margins and listener, clear, rebuild, and
                    // check the stored index. The selection here is saved with setBlddpsxIndex.
                    List<RateItemData> rateList = CarInsuranceManager.getInstance().getBlddpsxList();
                    if (rateList != null && rateList.size() > 0) {
                        blddpsxSfwjkcGroup.setChildMargin(0, 0,
                                getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_right),
                                getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_bottom));
                        blddpsxSfwjkcGroup.setOnCheckedChangeListener(new FNRadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(FNRadioGroup group, int checkedId) {
                                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                                int index = group.indexOfChild(rb);
                                CarInsuranceManager.getInstance().setBlddpsxIndex(String.valueOf(index));
                            }
                        });
                        blddpsxSfwjkcGroup.removeAllViews();
                        int selIndex = IntParser.parseIntOrDefault(CarInsuranceManager.getInstance().getBlddpsxIndex(), 0);
                        for (int i = 0; i < rateList.size(); i++) {
                            RadioButton btn = (RadioButton) getLayoutInflater().inflate(R.layout.layout_car_insurance_radio_btn_item, null);
                            // The rate's type text is used as the label as it stands, with no
                            // amount parsing or formatting.
                            btn.setText(rateList.get(i).getInsurancetype());
                            blddpsxSfwjkcGroup.addView(btn,
                                    getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_width),
                                    getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_height));
                            if (selIndex == i) {
                                btn.setChecked(true);
                            }
                        }
                    }
                } catch (CalculationException e) {
                }

                // Synced outside the try, so it is updated even when the rate list lookup fails.
                blddpsxCheck.setChecked(CarInsuranceManager.getInstance().isBlddpsxChecked());
                break;
            }
            case "BLDDPSX_SFWJKC_INDEX": {
                // Mirrors DSFZRX_PEIFU_INDEX for this group: the same bounds guard, the header
                // copied from the chosen button, and the price read from the manager.
                int selIndex = IntParser.parseIntOrDefault(CarInsuranceManager.getInstance().getBlddpsxIndex(), 0);
                if (blddpsxSfwjkcGroup != null && selIndex < blddpsxSfwjkcGroup.getChildCount()) {
                    RadioButton rb = (RadioButton) blddpsxSfwjkcGroup.getChildAt(selIndex);
                    TextView headText = (TextView) findViewById(R.id.insurance_blddpsx_sfwjkc_group_head_text);
                    headText.setText(rb.getText());
                    try {
                        double price = CarInsuranceManager.getInstance().getBlddpsxPrice();
                        // blddpsxText is written only by this key, never by the BLDDPSX branch.
                        blddpsxText.setText(IntParser.formatAmount(price, 0));
                    } catch (CalculationException e) {
                        blddpsxText.setText("");
                    }
                }
                break;
            }
            case "ZRSSX": {
                try {
                    double price = CarInsuranceManager.getInstance().getZrssxPrice();
                    zrssxText.setText(IntParser.formatAmount(price, 0));
                } catch (CalculationException e) {
                    zrssxText.setText("");
                }

                zrssxCheck.setChecked(CarInsuranceManager.getInstance().isZrssxChecked());
                break;
            }
            case "BJMPX": {
                try {
                    double price = CarInsuranceManager.getInstance().getBjmpxPrice();
                    bjmpxText.setText(IntParser.formatAmount(price, 0));
                } catch (CalculationException e) {
                    bjmpxText.setText("");
                }

                bjmpxCheck.setChecked(CarInsuranceManager.getInstance().isBjmpxChecked());
                break;
            }
            case "WGZRX": {
                try {
                    double price = CarInsuranceManager.getInstance().getWgzrxPrice();
                    wgzrxText.setText(IntParser.formatAmount(price, 0));
                } catch (CalculationException e) {
                    wgzrxText.setText("");
                }

                wgzrxCheck.setChecked(CarInsuranceManager.getInstance().isWgzrxChecked());
                break;
            }
            case "CSRYZRX": {
                try {
                    double price = CarInsuranceManager.getInstance().getCsryzrxPrice();
                    csryzrxText.setText(IntParser.formatAmount(price, 0));
                } catch (CalculationException e) {
                    csryzrxText.setText("");
                }

                csryzrxCheck.setChecked(CarInsuranceManager.getInstance().isCsryzrxChecked());
                break;
            }
            case "CSHHX": {
                try {
                    // Same build as DSFZRX, but the amounts come from getCshhxList and the
                    // selection is saved through setCshhxIndex.
                    List<PeiFuItemData> peifuList = CarInsuranceManager.getInstance().getCshhxList();
                    if (peifuList != null && peifuList.size() > 0) {
                        cshhxPeifuGroup.setChildMargin(0, 0,
                                getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_right),
                                getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_bottom));
                        cshhxPeifuGroup.setOnCheckedChangeListener(new FNRadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(FNRadioGroup group, int checkedId) {
                                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                                int index = group.indexOfChild(rb);
                                CarInsuranceManager.getInstance().setCshhxIndex(String.valueOf(index));
                            }
                        });
                        cshhxPeifuGroup.removeAllViews();
                        int selIndex = IntParser.parseIntOrDefault(CarInsuranceManager.getInstance().getCshhxIndex(), 0);
                        for (int i = 0; i < peifuList.size(); i++) {
                            RadioButton btn = (RadioButton) getLayoutInflater().inflate(R.layout.layout_car_insurance_radio_btn_item, null);
                            double peifuPrice = IntParser.parseDouble(peifuList.get(i).getPeifuprice());
                            btn.setText(IntParser.formatAmount(peifuPrice, 0));
                            cshhxPeifuGroup.addView(btn,
                                    getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_width),
                                    getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_height));
                            if (selIndex == i) {
                                btn.setChecked(true);
                            }
                        }
                    }
                } catch (CalculationException e) {
                }

                // Synced even if the list lookup threw.
                cshhxCheck.setChecked(CarInsuranceManager.getInstance().isCshhxChecked());
                break;
            }
            case "CSHHX_PEIFU_INDEX": {
                // Same guard as the other index keys; an out-of-range index leaves the header and
                // price untouched.
                int selIndex = IntParser.parseIntOrDefault(CarInsuranceManager.getInstance().getCshhxIndex(), 0);
                if (cshhxPeifuGroup != null && selIndex < cshhxPeifuGroup.getChildCount()) {
                    RadioButton rb = (RadioButton) cshhxPeifuGroup.getChildAt(selIndex);
                    TextView headText = (TextView) findViewById(R.id.insurance_cshhx_peifu_group_head_text);
                    headText.setText(rb.getText());
                    try {
                        double price = CarInsuranceManager.getInstance().getCshhxPrice();
                        // cshhxText is written only by this key, never by the CSHHX branch.
                        cshhxText.setText(IntParser.formatAmount(price, 0));
                    } catch (CalculationException e) {
                        cshhxText.setText("");
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Row layout taps flip the matching check view in code; icon taps show that item's tip
        // text; head taps toggle the option group's visibility.
        switch (v.getId()) {
            case R.id.insurance_jqx_layout:
                jqxCheck.setChecked(!jqxCheck.isChecked());
                break;

            case R.id.insurance_dsfzrx_layout:
                dsfzrxCheck.setChecked(!dsfzrxCheck.isChecked());
                break;

            case R.id.insurance_dsfzrx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_dsfzrx_tip));
                break;

            case R.id.insurance_dsfzrx_peifu_group_head_layout: {
                // Only GONE counts as closed. VISIBLE or INVISIBLE both lead to a collapse, which
                // sets GONE.
                if (View.GONE == dsfzrxPeifuGroup.getVisibility()) {
                    setDsfzrxPeifuExpanded(true);
                } else {
                    setDsfzrxPeifuExpanded(false);
                }
                break;
            }

            case R.id.insurance_clssx_layout:
                clssxCheck.setChecked(!clssxCheck.isChecked());
                break;

            case R.id.insurance_clssx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_clssx_tip));
                break;

            case R.id.insurance_qcdqx_layout:
                qcdqxCheck.setChecked(!qcdqxCheck.isChecked());
                break;

            case R.id.insurance_qcdqx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_qcdqx_tip));
                break;

            case R.id.insurance_blddpsx_layout:
                blddpsxCheck.setChecked(!blddpsxCheck.isChecked());
                break;

            case R.id.insurance_blddpsx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_blddpsx_tip));
                break;

            case R.id.insurance_blddpsx_sfwjkc_group_head_layout: {
                if (View.GONE == blddpsxSfwjkcGroup.getVisibility()) {
                    setBlddpsxSfwjkcExpanded(true);
                } else {
                    setBlddpsxSfwjkcExpanded(false);
                }
                break;
            }

            case R.id.insurance_zrssx_layout:
                zrssxCheck.setChecked(!zrssxCheck.isChecked());
                break;

            case R.id.insurance_zrssx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_zrssx_tip));
                break;

            case R.id.insurance_bjmpx_layout:
                bjmpxCheck.setChecked(!bjmpxCheck.isChecked());
                break;

            case R.id.insurance_bjmpx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_bjmpx_tip));
                break;

            case R.id.insurance_wgzrx_layout:
                wgzrxCheck.setChecked(!wgzrxCheck.isChecked());
                break;

            case R.id.insurance_wgzrx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_wgzrx_tip));
                break;

            case R.id.insurance_csryzrx_layout:
                csryzrxCheck.setChecked(!csryzrxCheck.isChecked());
                break;

            case R.id.insurance_csryzrx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_csryzrx_tip));
                break;

            case R.id.insurance_cshhx_layout:
                cshhxCheck.setChecked(!cshhxCheck.isChecked());
                break;

            case R.id.insurance_cshhx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_cshhx_tip));
                break;

            case R.id.insurance_cshhx_peifu_group_head_layout: {
                if (View.GONE == cshhxPeifuGroup.getVisibility()) {
                    setCshhxPeifuExpanded(true);
                } else {
                    setCshhxPeifuExpanded(false);
                }
                break;
            }

            // Starts CarInsuranceActivity and finishes this one. The stat event is still logged
            // after finish(), which only requests teardown. This case has no break and runs on
            // into default, which just breaks.
            case R.id.car_insurance_resubmit_btn: {
                openActivity(CarInsuranceActivity.class);
                finish();
                StatAgent.onEvent(this, "carInsuarance_recalculation_detailpage_onlick",null);
            }
            default:
                break;
        }
    }

    /**
     * Sets the head icon and the group visibility together, so the arrow drawable always matches
     * the open state: triangle_1 when open and triangle_2 when closed. The icon is looked up on
     * each call because it is not held in a field.
     */
    private void setDsfzrxPeifuExpanded(boolean isExpanded) {
        if (isExpanded) {
            ImageView groupHeadIcon = (ImageView) findViewById(R.id.insurance_dsfzrx_peifu_group_head_icon);
            groupHeadIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.insurance_triangle_blue_1));
            dsfzrxPeifuGroup.setVisibility(View.VISIBLE);
        } else {
            ImageView groupHeadIcon = (ImageView) findViewById(R.id.insurance_dsfzrx_peifu_group_head_icon);
            groupHeadIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.insurance_triangle_blue_2));
            dsfzrxPeifuGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Same open and close logic as the DSFZRX group, applied to the BLDDPSX head icon and group.
     */
    private void setBlddpsxSfwjkcExpanded(boolean isExpanded) {
        if (isExpanded) {
            ImageView groupHeadIcon = (ImageView) findViewById(R.id.insurance_blddpsx_sfwjkc_group_head_icon);
            groupHeadIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.insurance_triangle_blue_1));
            blddpsxSfwjkcGroup.setVisibility(View.VISIBLE);
        } else {
            ImageView groupHeadIcon = (ImageView) findViewById(R.id.insurance_blddpsx_sfwjkc_group_head_icon);
            groupHeadIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.insurance_triangle_blue_2));
            blddpsxSfwjkcGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Same open and close logic, applied to the CSHHX head icon and group.
     */
    private void setCshhxPeifuExpanded(boolean isExpanded) {
        if (isExpanded) {
            ImageView groupHeadIcon = (ImageView) findViewById(R.id.insurance_cshhx_peifu_group_head_icon);
            groupHeadIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.insurance_triangle_blue_1));
            cshhxPeifuGroup.setVisibility(View.VISIBLE);
        } else {
            ImageView groupHeadIcon = (ImageView) findViewById(R.id.insurance_cshhx_peifu_group_head_icon);
            groupHeadIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.insurance_triangle_blue_2));
            cshhxPeifuGroup.setVisibility(View.GONE);
        }
    }

    private void showTipDialog(String tip) {
        // Shows a dialog with the message and a single confirm button that dismisses it. Being
        // cancelable, it can also be closed with the back key.
        new AlertDialog.Builder(this)
                .setMessage(tip)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }

    @Override
    public boolean onCheckedChanged(View v, boolean isChecked) {
        // The try wraps every setter, so a validation failure from any item reaches the single
        // catch below.
        try {
            switch (v.getId()) {
                case R.id.insurance_jqx_check:
                    CarInsuranceManager.getInstance().setJqxChecked(isChecked);
                    break;
                case R.id.insurance_dsfzrx_check:
                    CarInsuranceManager.getInstance().setDsfzrxChecked(isChecked);
                    // Checking this item also opens its option group; unchecking leaves the group
                    // as it is. If the setter throws, the group stays closed because the setter
                    // runs first.
                    if (isChecked) {
                        setDsfzrxPeifuExpanded(true);
                    }
                    break;
                case R.id.insurance_clssx_check:
                    CarInsuranceManager.getInstance().setClssxChecked(isChecked);
                    break;
                case R.id.insurance_qcdqx_check:
                    CarInsuranceManager.getInstance().setQcdqxChecked(isChecked);
                    break;
                case R.id.insurance_blddpsx_check:
                    CarInsuranceManager.getInstance().setBlddpsxChecked(isChecked);
                    if (isChecked) {
                        // Same rule as DSFZRX: a successful check opens the BLDDPSX option group.
                        setBlddpsxSfwjkcExpanded(true);
                    }
                    break;
                case R.id.insurance_zrssx_check:
                    CarInsuranceManager.getInstance().setZrssxChecked(isChecked);
                    break;
                case R.id.insurance_bjmpx_check:
                    CarInsuranceManager.getInstance().setBjmpxChecked(isChecked);
                    break;
                case R.id.insurance_wgzrx_check:
                    CarInsuranceManager.getInstance().setWgzrxChecked(isChecked);
                    break;
                case R.id.insurance_csryzrx_check:
                    CarInsuranceManager.getInstance().setCsryzrxChecked(isChecked);
                    break;
                case R.id.insurance_cshhx_check:
                    CarInsuranceManager.getInstance().setCshhxChecked(isChecked);
                    if (isChecked) {
                        // Same rule: a successful check opens the CSHHX option group.
                        setCshhxPeifuExpanded(true);
                    }
                    break;
                default:
                    break;
            }
            // true means the manager raised no validation error for the new state, including for
            // ids that hit default.
            return true;
        } catch (InsuranceValidationException e) {
            // The exception's message is shown to the user, and false reports the rejected change
            // back to the check view.
            showToast(e.getMessage());
            return false;
        }
    }

    /**
     * Required by CheckedChangeListener; nothing is done before a change.
     */
    @Override
    public void onCheckedChanging(View v, boolean isChecked) {

    }

    protected void bindCheckListeners(CheckedTextViewEx... checkBoxes) {
        for (CheckedTextViewEx checkBox : checkBoxes) {
            // Null entries are skipped, so a view missing from the layout does not stop the
            // remaining checks from being bound.
            if (checkBox != null) {
                checkBox.setOnCheckedChangeListener(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the singleton so the manager stops calling refreshItem on this
        // activity's views once it is destroyed.
        CarInsuranceManager.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the left_in and right_out animations are requested whether this
        // screen is finishing or being covered by another activity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
