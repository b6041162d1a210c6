/*
 * Both tier values stay strings and can only be read through the getters.
 */
package com.lormevio.data;

/**
 * 赔付额度档位：peifuprice 赔付额度（元），price 该档保费（元）
 */
public class PeiFuItemData {

    private String peifuprice;
    private String price;

    public String getPeifuprice() {
        return peifuprice;
    }

    public String getPrice() {
        return price;
    }
}
