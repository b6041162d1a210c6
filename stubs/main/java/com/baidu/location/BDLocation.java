// Stand-in for the Baidu location SDK (no served package): a located position; it reports the
// city set on the LocationClient, as a device's position would.
package com.baidu.location;

public class BDLocation {
    private final String city;

    public BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
