// Stand-in for the AMap SDK type of this name (its renderer is Android-only native code):
// named only, by the SDK interfaces in com.autonavi.amap.mapcore.overlay.
package com.amap.api.col;

public class b1 {
}
