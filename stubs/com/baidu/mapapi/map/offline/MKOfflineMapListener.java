// Stand-in for the Baidu map SDK (a renderer with Android-only native code, not served):
// hears about offline map downloads.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
