/*
 * Holds a list of news or policy notices read from the data key.
 */
package com.lormevio.data;

import java.util.List;

public class HotNewsModel {
    public List<PolicyNewsData> data;
}
