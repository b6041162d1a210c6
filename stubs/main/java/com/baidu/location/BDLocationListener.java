// Stand-in for the Baidu location SDK (no served package): receives located positions.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
