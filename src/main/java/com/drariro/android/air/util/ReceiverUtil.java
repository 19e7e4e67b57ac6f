package com.drariro.android.air.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/** Registers the receivers of the app's own broadcasts so that other apps can't reach them. */
public class ReceiverUtil {

    /** The app's signature permission, declared and held in the manifest. */
    public static final String APP_BROADCAST_PERMISSION = "com.drariro.android.air.permission.APP_BROADCAST";

    /** From API 33 the receiver is not exported; before it, it takes broadcasts only from holders of the permission. */
    public static void registerForApp(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, APP_BROADCAST_PERMISSION, null);
        }
    }
}
