// Stand-in for the Umeng social SDK's log helper (not served): called members only, written to
// the Android log.
package com.umeng.socialize.utils;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
