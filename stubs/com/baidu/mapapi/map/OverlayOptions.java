// Stand-in for the Baidu map SDK (a renderer with Android-only native code, not served):
// what an overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
