/*
 * Holds one bound account's four fields, filled by fromJson and exposed through getters and
 * toString.
 */
package com.lormevio.data;

import org.json.JSONObject;

/** A fund account just bound, read from the login answer's accountInfo. */
public class GjjAccountData {
    private String caccount;
    private String caddressCode;
    private String crealName;
    private int businessType;

    /**
     * Uses opt reads, so a missing key gives an empty string or 0 instead of throwing; each call
     * overwrites all four fields.
     */
    public void fromJson(JSONObject json) {
        caccount = json.optString("caccount");
        caddressCode = json.optString("caddressCode");
        crealName = json.optString("crealName");
        businessType = json.optInt("businessType");
    }

    public String getCaccount() {
        return caccount;
    }

    public String getAddressCode() {
        return caddressCode;
    }

    public int getBusinessType() {
        return businessType;
    }

    /**
     * The only place crealName is read.
     */
    @Override
    public String toString() {
        return "GjjAccountData{caccount=" + caccount + ", caddressCode=" + caddressCode
                + ", crealName=" + crealName + ", businessType=" + businessType + "}";
    }
}
