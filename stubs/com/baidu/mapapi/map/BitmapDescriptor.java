// Stand-in for the Baidu map SDK (a renderer with Android-only native code, not served):
// the drawable resource a marker shows.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
