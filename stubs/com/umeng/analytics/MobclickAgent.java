// Stand-in for the Umeng analytics SDK (an analytics service, not rebuilt): called members only;
// page visits are counted by no one here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
