// Stand-in for the AMap 3D map SDK (a renderer with Android-only native code, not served):
// a line kept by the map.
package com.amap.api.maps.model;

public class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
