// Stand-in for the AMap 3D map SDK (a renderer with Android-only native code, not served):
// named only, by the SDK interfaces in com.autonavi.amap.mapcore.overlay.
package com.amap.api.maps.model.animation;

public abstract class Animation {
    public interface AnimationListener {
    }
}
