package com.lormevio.busevents;

import com.lormevio.data.SupportCity;

/**
 * Posted after the user's city was changed and saved.
 */
public class CityChangeEvent {
    private final SupportCity.ListEntity city;

    public CityChangeEvent(SupportCity.ListEntity city) {
        this.city = city;
    }

    public SupportCity.ListEntity getCity() {
        return city;
    }
}
