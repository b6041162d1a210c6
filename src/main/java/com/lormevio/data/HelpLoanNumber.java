package com.lormevio.data;

/** How many applicants the help-loan service has had. */
public class HelpLoanNumber {
    public int count;
}
