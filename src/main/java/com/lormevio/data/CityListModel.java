/*
 * Wraps one list of SupportCity.ListEntity entries and nothing else.
 */
package com.lormevio.data;

import java.util.List;

public class CityListModel {
    public List<SupportCity.ListEntity> list;
}
