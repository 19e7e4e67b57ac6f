// Stand-in for the AMap 3D map SDK (a renderer with Android-only native code, not served):
// what the map looks at.
package com.amap.api.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
