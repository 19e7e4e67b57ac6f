// Stand-in for the scale vendor SDK's device manager (the SDK cannot be had): the members the app
// calls. The SDK runs only with an app key that the vendor issues; the stand-in accepts no key, so
// it never reports onInited and a scan ends at once with onScanStop.
package com.quanolin.vtble;

import android.content.Context;

import java.util.ArrayList;

public class VTDeviceManager {

    private static VTDeviceManager instance;

    private VTDeviceManagerListener listener;

    public static synchronized VTDeviceManager getInstance() {
        if (instance == null) {
            instance = new VTDeviceManager();
        }
        return instance;
    }

    /** The vendor's app key; no key is accepted here. */
    public void setKey(String appKey) {
    }

    public void setDeviceManagerListener(VTDeviceManagerListener listener) {
        this.listener = listener;
    }

    public void startBle(Context context) {
    }

    public void stopScan() {
    }

    /** Without an accepted key the scan does not start: the listener hears onScanStop. */
    public void startScan(int timeoutSeconds, ArrayList<VTModelIdentifier> models) {
        if (listener != null) {
            listener.onScanStop();
        }
    }

    public interface VTDeviceManagerListener {
        void onScanStop();

        void onInited();

        void onDeviceAdvDisappeared(VTDevice device);

        void onDevicePaired(VTDevice device);

        void onDeviceConnected(VTDevice device);

        void onDeviceDiscovered(VTDevice device);

        void onDeviceDisconnected(VTDevice device);

        void onDeviceServiceDiscovered(VTDevice device);

        void onDeviceAdvDiscovered(VTDevice device);
    }
}
