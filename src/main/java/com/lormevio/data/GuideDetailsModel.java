/*
 * Holds the list of calculator guide items read from the data key.
 */
package com.lormevio.data;

import java.util.ArrayList;

public class GuideDetailsModel {
    public ArrayList<CalcGuideItemData> data;
}
