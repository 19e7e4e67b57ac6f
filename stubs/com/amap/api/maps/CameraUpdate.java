// Stand-in for the AMap 3D map SDK (a renderer with Android-only native code, not served):
// a camera move: a new centre, a new zoom, or both (NaN keeps the zoom).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
