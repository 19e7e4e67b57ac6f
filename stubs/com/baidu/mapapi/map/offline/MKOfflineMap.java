// Stand-in for the Baidu map SDK (a renderer with Android-only native code, not served):
// offline maps; there are none to download here, so no state is ever reported.
package com.baidu.mapapi.map.offline;

public class MKOfflineMap {
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }
}
