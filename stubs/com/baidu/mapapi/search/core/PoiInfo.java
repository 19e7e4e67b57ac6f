// Stand-in for the Baidu map SDK (a renderer with Android-only native code, not served):
// one place found by a search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
