package com.lormevio.data;

/** One guide title of the loan guide: lname shown, llink opened. */
public class CalcGuideItemData {
    public String lname;
    public String llink;
}
