package com.lormevio.carinsurance;

import com.lormevio.data.PeiFuItemData;
import com.lormevio.data.RateItemData;

import java.util.List;
import java.util.Map;

/**
 * 车险费率表，由 ConfigLoader 从 res/raw/car_insurance_rates.json 读入
 */
public class CarInsuranceRates {

    /** 按座位类型分的费率，key 为 "1"（家用6座以下）或 "0"（家用6座以上） */
    Map<String, SeatsRates> seats;
    /** 自燃损失险：裸车价 × 费率 */
    double zrssxRate;
    /** 不计免赔特约险：已选车损险、三者险保费之和 × 费率 */
    double bjmpxRate;
    /** 无过责任险：三者险保费 × 费率 */
    double wgzrxRate;
    /** 车身划痕险：按裸车价分档，每档各赔付额度的保费 */
    List<CshhxLevel> cshhx;

    static class SeatsRates {
        /** 交强险 */
        double jqx;
        /** 第三者责任险各赔付额度的保费 */
        List<PeiFuItemData> dsfzrx;
        /** 车辆损失险：基础保费 + 裸车价 × 费率 */
        double clssxBase;
        double clssxRate;
        /** 全车盗抢险：基础保费 + 裸车价 × 费率 */
        double qcdqxBase;
        double qcdqxRate;
        /** 玻璃单独破碎险：裸车价 × 所选玻璃的费率 */
        List<RateItemData> blddpsx;
        /** 车上人员责任险：每座保费 × 座位数 */
        double csryzrxSeatPrice;
        int csryzrxSeats;
    }

    static class CshhxLevel {
        /** 本档适用的裸车价上限（元），0 表示不限 */
        double maxCarPrice;
        List<PeiFuItemData> items;
    }
}
