package com.lormevio.busevents;

/**
 * Asks account lists to reload after an account of this city and business type changed.
 */
public class AccountRefreshEvent {
    public final String addressCode;
    public final int businessType;

    public AccountRefreshEvent(String addressCode, int businessType) {
        this.addressCode = addressCode;
        this.businessType = businessType;
    }
}
