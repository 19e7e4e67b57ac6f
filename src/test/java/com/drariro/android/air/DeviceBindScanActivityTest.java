package com.drariro.android.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.drariro.android.air.NewUiClub.ClubListActivity;
import com.drariro.android.air.Zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The QR scanner: a camera frame showing a code is decoded and handed back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindScanActivityTest {

    /** A 640x480 YUV preview frame (the camera shadow's size) showing the text as a QR code. */
    static byte[] frame(String text) throws Exception {
        int width = 640, height = 480;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] yuv = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int qx = x - 120, qy = y - 40;
                boolean dark = qx >= 0 && qy >= 0 && qx < 400 && qy < 400 && qr.get(qx, qy);
                yuv[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return yuv;
    }

    static DeviceBindScanActivity scan(String text) throws Exception {
        CameraManager.get().closeDriver();
        DeviceBindScanActivity activity = Robolectric.buildActivity(DeviceBindScanActivity.class).setup().get();
        activity.surfaceCreated(null);
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        shadowOf(camera).invokePreviewCallback(frame(text));
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void bandCodeReturnsItsIdAndPassword() throws Exception {
        DeviceBindScanActivity activity = scan("http://bind.example/?did=72880012345&passwd=654321");
        assertTrue(activity.isFinishing());
        assertEquals(20, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("72880012345", data.getStringExtra("did"));
        assertEquals("654321", data.getStringExtra("passwd"));
    }

    @Test
    public void typedCodeReturnsThePanelsResultCode() throws Exception {
        DeviceBindScanActivity activity = scan("did=AA:BB:CC:DD:EE:FF&type=dhomepanel_ecg");
        assertEquals(50, shadowOf(activity).getResultCode());
        assertEquals("AA:BB:CC:DD:EE:FF", shadowOf(activity).getResultIntent().getStringExtra("did"));
    }

    @Test
    public void clubCodeIsBroadcastToTheClubScreen() throws Exception {
        String content = "%7B%22clubid%22%3A12%2C%22clubname%22%3A%22River%22%7D";
        DeviceBindScanActivity activity = scan(content);
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(ClubListActivity.SCAN_ACTION, last.getAction());
        assertEquals(content, last.getStringExtra("content"));
    }
}
