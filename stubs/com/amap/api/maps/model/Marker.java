// Stand-in for the AMap 3D map SDK (a renderer with Android-only native code, not served):
// a marker kept by the map.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
