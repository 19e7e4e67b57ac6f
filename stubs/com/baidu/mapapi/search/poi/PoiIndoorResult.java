// Stand-in for the Baidu map SDK (a renderer with Android-only native code, not served):
// named only, by the search listener.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
