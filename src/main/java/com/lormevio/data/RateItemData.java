/*
 * Both values of a rate tier stay strings, so any caller that calculates must parse the rate
 * itself.
 */
package com.lormevio.data;

/**
 * 费率档位：insurancetype 档位名称（如国产玻璃），rate 按裸车价计算的费率
 */
public class RateItemData {

    private String insurancetype;
    private String rate;

    public String getInsurancetype() {
        return insurancetype;
    }

    public String getRate() {
        return rate;
    }
}
