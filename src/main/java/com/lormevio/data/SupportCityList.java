/*
 * Wraps a flat list of cities with no province grouping, readable only through getList.
 */
package com.lormevio.data;

import java.util.List;

public class SupportCityList {
    private List<SupportCity.ListEntity> list;

    public List<SupportCity.ListEntity> getList() {
        return list;
    }
}
