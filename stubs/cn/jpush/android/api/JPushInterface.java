// Stand-in for the JPush SDK (a push service, which is not rebuilt here): called members only.
// This device is never registered with a push service, so its registration id is empty.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}
