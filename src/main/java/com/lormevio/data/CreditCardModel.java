package com.lormevio.data;

/** A credit card offer; logincheck 1 opens only for a logged-in user. */
public class CreditCardModel {
    public String uniqueId;
    public String title;
    public String cardName;
    public String img;
    public String desc;
    public String h5Url;
    public int logincheck;
}
