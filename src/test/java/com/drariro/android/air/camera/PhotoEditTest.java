package com.drariro.android.air.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.drariro.android.air.R;
import com.drariro.android.air.camera.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

/** Waits for PhotoProcessActivity to be in the build; it then replaces StickerTagSaveTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {

    @Test
    public void aCapturedPhotoGetsAStickerAndATagAndIsSaved() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putInt("emoji", 1);
        CameraFlowManager.getInstance().startCamera(home, extras);
        CameraFlowManager.CaptureActivity capture = Robolectric.buildActivity(CameraFlowManager.CaptureActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes a green photo where the capture intent asked.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap green = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(new File(StoragePaths.getPictureDir(), output.getLastPathSegment()));
        green.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The editor places the emoji sticker after 300 ms; a tag is added and the picture saved.
        Intent edit = shadowOf(capture).getNextStartedActivityForResult().intent;
        PhotoProcessActivity editor = Robolectric.buildActivity(PhotoProcessActivity.class, edit).setup().get();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        TextView tag = new TextView(editor);
        tag.setText("park");
        editor.tagClick(tag);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        editor.findViewById(R.id.savePicture).performClick();
        File[] saved = new File[0];
        for (int i = 0; i < 300 && saved.length == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            saved = new File(StoragePaths.getPictureDir()).listFiles((dir, name) -> name.matches("\\d{14}\\.jpg"));
        }
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        int centre = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        int corner = picture.getPixel(5, picture.getHeight() - 5);
        assertTrue("sticker (red emoji_1)", Color.red(centre) > 180 && Color.green(centre) < 100);
        assertTrue("photo (green)", Color.green(corner) > 180 && Color.red(corner) < 100);
        assertTrue("tag label drawn", hasDarkPixel(picture));
        CameraFlowManager.getInstance().finishAllActivities();
        assertTrue(capture.isFinishing());
    }

    private static boolean hasDarkPixel(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y += 2)
            for (int x = 0; x < b.getWidth(); x += 2)
                if (Color.red(b.getPixel(x, y)) < 60 && Color.green(b.getPixel(x, y)) < 60) return true;
        return false;
    }
}
