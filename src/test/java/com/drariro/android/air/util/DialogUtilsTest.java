package com.drariro.android.air.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void clubQrCodeReadsBackItsText() throws Exception {
        String text = "{\"clubid\":\"12\",\"clubname\":\"" + DialogUtils.encodeText("Run Club") + "\"}";
        Bitmap code = DialogUtils.createQrCode(text, RuntimeEnvironment.getApplication());
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals(text, read);
    }

    @Test
    public void checkerAndDateOffsets() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DialogUtils.md5("abc"));
        assertEquals("2024-02-29", DialogUtils.offsetDate("2024-03-01", -1).toString());
        assertEquals("2023-12-31", DialogUtils.offsetDate("2024-01-30", -30).toString());
    }
}
