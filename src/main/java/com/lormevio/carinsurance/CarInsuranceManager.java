/*
 * Holds one shared car-insurance calculation. Its state is the car price text, the seat type, the
 * set of selected covers and the option indexes of the pick-list covers. Premiums are computed on
 * demand from the rate tables passed to setRates, and any getter that needs the rates or the price
 * throws CalculationException while they are missing. Every setter notifies listeners with the
 * cover names whose display may have changed. setChecked enforces the add-on rules in ADD_ONS
 * before changing a selection.
 */
package com.lormevio.carinsurance;

import com.lormevio.data.PeiFuItemData;
import com.lormevio.data.RateItemData;
import com.lormevio.utils.IntParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 车险计算：保存裸车价、座位类型和各险种的选择，按费率表计算保费。
 * 数据变化时通过 CarInsuranceListener.refreshItem(险种名称) 通知界面。
 */
public class CarInsuranceManager {

    /**
     * The names notified when a change can affect every premium: new rates, car price or seat
     * type.
     */
    private static final String[] ITEMS = {"JQX", "DSFZRX", "CLSSX", "QCDQX", "BLDDPSX", "ZRSSX", "BJMPX", "WGZRX", "CSRYZRX", "CSHHX"};
    /** 附加险及其依附的主险（已选其中任一即可） */
    private static final String[][] ADD_ONS = {
            {"BLDDPSX", "CLSSX"}, {"ZRSSX", "CLSSX"}, {"CSHHX", "CLSSX"}, {"WGZRX", "DSFZRX"}, {"BJMPX", "CLSSX", "DSFZRX"}};
    /**
     * Display names used only in add-on error messages, so only covers that appear in ADD_ONS need
     * an entry.
     */
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        NAMES.put("DSFZRX", "第三者责任险");
        NAMES.put("CLSSX", "车辆损失险");
        NAMES.put("BLDDPSX", "玻璃单独破碎险");
        NAMES.put("ZRSSX", "自燃损失险");
        NAMES.put("BJMPX", "不计免赔险");
        NAMES.put("WGZRX", "无过失责任险");
        NAMES.put("CSHHX", "车身划痕险");
    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static CarInsuranceManager instance;

    private final List<CarInsuranceListener> listeners = new ArrayList<>();
    /**
     * The default selection includes BJMPX together with both of its bases, so it starts out valid
     * under ADD_ONS.
     */
    private final Set<String> checked = new HashSet<>(Arrays.asList("JQX", "DSFZRX", "CLSSX", "BJMPX"));
    private CarInsuranceRates rates;
    /**
     * Kept as the raw typed text and parsed by carPrice() only when a premium needs it.
     */
    private String carPrice = "";
    /**
     * Key into the seat-type rate map; "1" selects the under-six-seat family rates.
     */
    private String seatsType = "1";
    /**
     * The option indexes are strings parsed with default 0 wherever a list item is picked.
     */
    private String dsfzrxPeifuIndex = "0";
    private String blddpsxIndex = "0";
    private String cshhxIndex = "0";

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CarInsuranceManager getInstance() {
        if (instance == null) {
            instance = new CarInsuranceManager();
        }
        return instance;
    }

    public void setRates(CarInsuranceRates rates) {
        this.rates = rates;
        notifyItems(ITEMS);
    }

    public void addListener(CarInsuranceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CarInsuranceListener listener) {
        listeners.remove(listener);
    }

    private void notifyItems(String... apiNames) {
        // Iterates over a copy, so a listener that adds or removes listeners during a callback
        // does not break the loop. Each listener receives all names before the next listener is
        // called.
        for (CarInsuranceListener listener : new ArrayList<>(listeners)) {
            for (String apiName : apiNames) {
                listener.refreshItem(apiName);
            }
        }
    }

    /**
     * @param carPrice 裸车价格（元）
     */
    public void setCarPrice(String carPrice) {
        this.carPrice = carPrice;
        notifyItems(ITEMS);
    }

    /**
     * @return "1" 家用6座以下，"0" 家用6座以上
     */
    public String getSeatsType() {
        return seatsType;
    }

    public void setSeatsType(String seatsType) {
        this.seatsType = seatsType;
        notifyItems(ITEMS);
    }

    /**
     * @return {交强险, 商业险合计}，未选的险种不计入
     */
    public double[] calculate() throws CalculationException {
        // Only selected covers are evaluated, so an unselected cover's missing input cannot fail
        // the total, while any selected cover's exception aborts the whole call. With the
        // defaults, if third-party is 1000, vehicle damage is 3000 and bjmpxRate is 0.15, the
        // commercial total is 1000 + 3000 + (3000 + 1000) × 0.15 = 4600.
        double commercial = 0;
        if (isDsfzrxChecked()) commercial += getDsfzrxPeifuPrice();
        if (isClssxChecked()) commercial += getClssxPrice();
        if (isQcdqxChecked()) commercial += getQcdqxPrice();
        if (isBlddpsxChecked()) commercial += getBlddpsxPrice();
        if (isZrssxChecked()) commercial += getZrssxPrice();
        if (isBjmpxChecked()) commercial += getBjmpxPrice();
        if (isWgzrxChecked()) commercial += getWgzrxPrice();
        if (isCsryzrxChecked()) commercial += getCsryzrxPrice();
        if (isCshhxChecked()) commercial += getCshhxPrice();
        return new double[]{isJqxChecked() ? getJqxPrice() : 0, commercial};
    }

    /**
     * The single guard for missing rates. Every rate-based getter goes through it and fails with a
     * message instead of a null dereference.
     */
    private CarInsuranceRates rates() throws CalculationException {
        if (rates == null) {
            throw new CalculationException("费率数据未加载");
        }
        return rates;
    }

    private CarInsuranceRates.SeatsRates seatsRates() throws CalculationException {
        // Looked up by the current seat type on every call, so changing the seat type switches all
        // per-seat rates at once.
        return rates().seats.get(seatsType);
    }

    /**
     * @return 裸车价格（元）
     */
    private double carPrice() throws CalculationException {
        // A parsed value of zero or less is treated as not entered and stops the calculation with
        // a prompt to enter the price.
        double price = IntParser.parseDouble(carPrice);
        if (price <= 0) {
            throw new CalculationException("请输入裸车价格");
        }
        return price;
    }

    private void setChecked(String apiName, boolean isChecked) throws InsuranceValidationException {
        // Setting a cover to its current state returns early, with no validation and no
        // notification.
        if (checked.contains(apiName) == isChecked) {
            return;
        }
        for (String[] rule : ADD_ONS) {
            // The bases of a rule are every entry after the first; index 0 is the add-on itself.
            List<String> bases = Arrays.asList(rule).subList(1, rule.length);
            // Selecting an add-on needs at least one of its bases already selected.
            if (isChecked && rule[0].equals(apiName) && !anyChecked(bases, null)) {
                throw new InsuranceValidationException(NAMES.get(rule[0]) + "是" + names(bases) + "的附加险，请先选择" + names(bases));
            }
            // Deselecting a base is refused when a selected add-on depends on it and no other base
            // remains. With BJMPX, CLSSX and DSFZRX all selected, deselecting CLSSX succeeds
            // because DSFZRX remains; deselecting DSFZRX afterwards throws.
            if (!isChecked && checked.contains(rule[0]) && bases.contains(apiName) && !anyChecked(bases, apiName)) {
                throw new InsuranceValidationException(NAMES.get(rule[0]) + "是" + names(bases) + "的附加险，请先取消" + NAMES.get(rule[0]));
            }
        }
        if (isChecked) {
            checked.add(apiName);
        } else {
            checked.remove(apiName);
        }
        notifyItems(apiName);
        // The BJMPX premium is computed from the selected vehicle-damage and third-party premiums,
        // so its display is refreshed whenever either selection changes.
        if ("CLSSX".equals(apiName) || "DSFZRX".equals(apiName)) {
            // 不计免赔的保费随车损险、三者险的选择变化
            notifyItems("BJMPX");
        }
    }

    /**
     * except leaves one base out of the check, namely the one being deselected. Passing null
     * excludes nothing, since equals(null) is false.
     */
    private boolean anyChecked(List<String> apiNames, String except) {
        for (String apiName : apiNames) {
            if (!apiName.equals(except) && checked.contains(apiName)) {
                return true;
            }
        }
        return false;
    }

    private static String names(List<String> apiNames) {
        StringBuilder sb = new StringBuilder();
        for (String apiName : apiNames) {
            // Joins the display names with the Chinese "or" separator, giving for BJMPX's bases
            // the vehicle-damage name, "或", then the third-party name.
            sb.append(sb.length() > 0 ? "或" : "").append(NAMES.get(apiName));
        }
        return sb.toString();
    }

    // 交强险
    public double getJqxPrice() throws CalculationException {
        // A flat amount per seat type that does not depend on the car price.
        return seatsRates().jqx;
    }

    public boolean isJqxChecked() {
        return checked.contains("JQX");
    }

    public void setJqxChecked(boolean isChecked) throws InsuranceValidationException {
        setChecked("JQX", isChecked);
    }

    // 第三者责任险
    public List<PeiFuItemData> getDsfzrxPeifuList() throws CalculationException {
        return seatsRates().dsfzrx;
    }

    public String getDsfzrxPeifuIndex() {
        return dsfzrxPeifuIndex;
    }

    public void setDsfzrxPeifuIndex(String index) {
        this.dsfzrxPeifuIndex = index;
        // WGZRX and BJMPX are priced from the third-party premium, so changing its option
        // refreshes them as well.
        notifyItems("DSFZRX_PEIFU_INDEX", "BJMPX", "WGZRX");
    }

    public double getDsfzrxPeifuPrice() throws CalculationException {
        // A non-numeric index falls back to option 0 and then indexes the seat type's third-party
        // list.
        PeiFuItemData item = getDsfzrxPeifuList().get(IntParser.parseIntOrDefault(dsfzrxPeifuIndex, 0));
        return IntParser.parseDouble(item.getPrice());
    }

    public boolean isDsfzrxChecked() {
        return checked.contains("DSFZRX");
    }

    public void setDsfzrxChecked(boolean isChecked) throws InsuranceValidationException {
        setChecked("DSFZRX", isChecked);
    }

    // 车辆损失险
    public double getClssxPrice() throws CalculationException {
        // A base amount plus a share of the car price. With base 500, rate 0.012 and a price of
        // 100000, the premium is 500 + 1200 = 1700.
        return seatsRates().clssxBase + carPrice() * seatsRates().clssxRate;
    }

    public boolean isClssxChecked() {
        return checked.contains("CLSSX");
    }

    public void setClssxChecked(boolean isChecked) throws InsuranceValidationException {
        setChecked("CLSSX", isChecked);
    }

    // 全车盗抢险
    public double getQcdqxPrice() throws CalculationException {
        // Same form as vehicle damage, but with the theft base and rate.
        return seatsRates().qcdqxBase + carPrice() * seatsRates().qcdqxRate;
    }

    public boolean isQcdqxChecked() {
        return checked.contains("QCDQX");
    }

    public void setQcdqxChecked(boolean isChecked) throws InsuranceValidationException {
        setChecked("QCDQX", isChecked);
    }

    // 玻璃单独破碎险
    public List<RateItemData> getBlddpsxList() throws CalculationException {
        return seatsRates().blddpsx;
    }

    public String getBlddpsxIndex() {
        return blddpsxIndex;
    }

    public void setBlddpsxIndex(String index) {
        this.blddpsxIndex = index;
        notifyItems("BLDDPSX_SFWJKC_INDEX");
    }

    public double getBlddpsxPrice() throws CalculationException {
        RateItemData item = getBlddpsxList().get(IntParser.parseIntOrDefault(blddpsxIndex, 0));
        // The car price times the selected glass option's rate, parsed from its text.
        return carPrice() * IntParser.parseDouble(item.getRate());
    }

    public boolean isBlddpsxChecked() {
        return checked.contains("BLDDPSX");
    }

    public void setBlddpsxChecked(boolean isChecked) throws InsuranceValidationException {
        setChecked("BLDDPSX", isChecked);
    }

    // 自燃损失险
    public double getZrssxPrice() throws CalculationException {
        // Uses a rate shared by all seat types, read from the top-level rates.
        return carPrice() * rates().zrssxRate;
    }

    public boolean isZrssxChecked() {
        return checked.contains("ZRSSX");
    }

    public void setZrssxChecked(boolean isChecked) throws InsuranceValidationException {
        setChecked("ZRSSX", isChecked);
    }

    // 不计免赔特约险
    public double getBjmpxPrice() throws CalculationException {
        // Sums only the selected bases. With CLSSX at 3000, DSFZRX deselected and a rate of 0.15,
        // the premium is 450.
        double base = 0;
        if (isClssxChecked()) base += getClssxPrice();
        if (isDsfzrxChecked()) base += getDsfzrxPeifuPrice();
        return base * rates().bjmpxRate;
    }

    public boolean isBjmpxChecked() {
        return checked.contains("BJMPX");
    }

    public void setBjmpxChecked(boolean isChecked) throws InsuranceValidationException {
        setChecked("BJMPX", isChecked);
    }

    // 无过责任险
    public double getWgzrxPrice() throws CalculationException {
        // Derived from the premium of the selected third-party option.
        return getDsfzrxPeifuPrice() * rates().wgzrxRate;
    }

    public boolean isWgzrxChecked() {
        return checked.contains("WGZRX");
    }

    public void setWgzrxChecked(boolean isChecked) throws InsuranceValidationException {
        setChecked("WGZRX", isChecked);
    }

    // 车上人员责任险
    public double getCsryzrxPrice() throws CalculationException {
        // The per-seat price multiplied by the seat count, both taken from the seat type's rates.
        return seatsRates().csryzrxSeatPrice * seatsRates().csryzrxSeats;
    }

    public boolean isCsryzrxChecked() {
        return checked.contains("CSRYZRX");
    }

    public void setCsryzrxChecked(boolean isChecked) throws InsuranceValidationException {
        setChecked("CSRYZRX", isChecked);
    }

    // 车身划痕险
    public List<PeiFuItemData> getCshhxList() throws CalculationException {
        double price = carPrice();
        // Levels are tried in stored order, and the first whose cap is at least the car price
        // wins; a cap of zero or less has no limit. With caps 300000, 500000 and 0, a price of
        // 400000 picks the second level and 800000 picks the third.
        for (CarInsuranceRates.CshhxLevel level : rates().cshhx) {
            if (level.maxCarPrice <= 0 || price <= level.maxCarPrice) {
                return level.items;
            }
        }
        // Reached only when every level has a positive cap below the car price.
        throw new CalculationException("没有适用于该裸车价格的划痕险费率");
    }

    public String getCshhxIndex() {
        return cshhxIndex;
    }

    public void setCshhxIndex(String index) {
        this.cshhxIndex = index;
        notifyItems("CSHHX_PEIFU_INDEX");
    }

    public double getCshhxPrice() throws CalculationException {
        // The option list depends on the car price band, so the stored index is applied to
        // whichever band's list the current price selects.
        PeiFuItemData item = getCshhxList().get(IntParser.parseIntOrDefault(cshhxIndex, 0));
        return IntParser.parseDouble(item.getPrice());
    }

    public boolean isCshhxChecked() {
        return checked.contains("CSHHX");
    }

    public void setCshhxChecked(boolean isChecked) throws InsuranceValidationException {
        setChecked("CSHHX", isChecked);
    }
}
