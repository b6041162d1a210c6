package com.lormevio.data;

import java.util.List;

/** Loans offered on the account detail page of a city. */
public class DetailAdervertisementModel {
    public String title;
    public List<LoanModel> loanidnex;
}
