package com.lormevio.data;

/** The help-loan application page. */
public class HelpLoanApply {
    public String title;
    public String url;
}
