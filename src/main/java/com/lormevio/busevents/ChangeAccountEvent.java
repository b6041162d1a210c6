package com.lormevio.busevents;

/**
 * Posted after a fund account was bound, naming the account.
 */
public class ChangeAccountEvent {
    public final int businessType;
    public final String caccount;
    public final String addressCode;

    public ChangeAccountEvent(int businessType, String caccount, String addressCode) {
        this.businessType = businessType;
        this.caccount = caccount;
        this.addressCode = addressCode;
    }
}
