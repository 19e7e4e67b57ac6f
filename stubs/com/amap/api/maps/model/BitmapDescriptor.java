// Stand-in for the AMap 3D map SDK (a renderer with Android-only native code, not served):
// the drawable resource a marker shows.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
