// Stand-in for the Baidu map SDK (a renderer with Android-only native code, not served):
// an overlay kept by the map.
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
