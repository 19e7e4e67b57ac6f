package com.drariro.android.air;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import backend.BackendServer;

import com.drariro.android.air.user.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The band's WeChat binding QR code, fetched for its MAC address and drawn. */
@RunWith(RobolectricTestRunner.class)
public class WechatCodeActivityTest {

    @Test
    public void theBandsQrCodeIsFetchedAndShown() throws Exception {
        BackendServer backend = LoginActivityTest.startBackend();
        WechatCodeActivity activity = Robolectric.buildActivity(WechatCodeActivity.class,
                new Intent().putExtra("address", "AA:BB:CC:DD:EE:FF")).setup().get();
        ImageView code = (ImageView) activity.findViewById(R.id.code);
        for (int i = 0; i < 300 && code.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        backend.stop();
        assertNotNull(code.getDrawable());
    }
}
