/*
 * Camera auto-focus callback that reports a focus result to a registered Handler as a delayed
 * message, once per registration.
 */
package com.drariro.android.air.Zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.drariro.android.air.Logger;

/**
 * Auto focus handler
 */
final class AutoFocusHandler implements Camera.AutoFocusCallback{
    private static final String TAG = AutoFocusHandler.class.getSimpleName();

    private static final long AUTO_FOCUS_DELAY_MS = 500L;

    private Handler messageHandler;
    private int messageWhat;

    void setHandler(Handler messageHandler, int messageWhat) {
        this.messageHandler = messageHandler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (messageHandler != null) {
            // The success flag is sent as the message's obj, boxed as a Boolean, under the what
            // code given to setHandler.
            Message message = messageHandler.obtainMessage(messageWhat, success);
            messageHandler.sendMessageDelayed(message, AUTO_FOCUS_DELAY_MS);
            // Cleared after one message, so setHandler must be called again before the next
            // auto-focus to get another result.
            messageHandler = null;
        } else {
            Logger.debug(TAG, "Got auto-focus callback, but no handler for it");
        }
    }
}
