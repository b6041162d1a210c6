/*
 * Carries one loan's identity, supplier, image, description and page URL as plain strings.
 */
package com.lormevio.data;

/** A recommended loan product. */
public class LoanModel {
    public String uniqueId;
    public String title;
    public String supplierName;
    public String img;
    public String desc;
    public String h5Url;
}
