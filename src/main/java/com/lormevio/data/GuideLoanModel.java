/*
 * Holds a titled list of loan products read from the loanidnex key.
 */
package com.lormevio.data;

import java.util.List;

public class GuideLoanModel {
    public String title;
    public List<LoanModel> loanidnex;
}
