// Stand-in for the scale vendor SDK's scale device (the SDK cannot be had): it keeps the data
// listener and the user profile that the app hands it; with no scale, no data arrives.
package com.quanolin.vtble;

import org.json.JSONObject;

public class VTDeviceScale extends VTDevice {

    private VTDeviceScaleListener listener;

    private JSONObject userInfo;

    public void setScaleDataListener(VTDeviceScaleListener listener) {
        this.listener = listener;
    }

    /** The profile (age, height, gender) that the scale needs for a body-fat result. */
    public void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    public abstract static class VTDeviceScaleListener {
        /** A JSON result: "code" and "details". */
        public void onDataAvailable(String data) {
        }

        public void onRssiReceived(int rssi) {
        }
    }
}
