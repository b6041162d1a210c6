/*
 * Holds the service-centre groups, each with a title and its entries, under entrys.
 */
package com.lormevio.data;

import java.util.List;

public class MoreServiceModel {
    public List<GjjServiceCenterData> entrys;
}
