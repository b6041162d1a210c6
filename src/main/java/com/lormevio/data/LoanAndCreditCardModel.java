/*
 * Holds, under config, the recommended loans, the credit cards and a titled block of notices read
 * from the gonggao key.
 */
package com.lormevio.data;

import java.util.List;

public class LoanAndCreditCardModel {
    public LoanAndCreditCardConfig config;

    public static class LoanAndCreditCardConfig {
        public List<LoanModel> loanidnex;
        public List<CreditCardModel> creditidnex;
        public NotificationModel gonggao;
    }

    /**
     * A notice block: its heading and the notices listed under it.
     */
    public static class NotificationModel {
        public String title;
        public List<PolicyNewsData> data;
    }
}
