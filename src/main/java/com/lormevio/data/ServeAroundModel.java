/*
 * Holds the nearby-service entries read from the aroundservice key.
 */
package com.lormevio.data;

import java.util.List;

public class ServeAroundModel {
    public List<GjjHomeEntryItemData> aroundservice;
}
