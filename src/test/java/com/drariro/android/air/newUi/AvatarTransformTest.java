package com.drariro.android.air.newUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AvatarTransformTest {

    @Test
    public void circleCroppedAndBlurredAvatarsLoadIntoImageViews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB), "png", png);
        byte[] photo = png.toByteArray();

        ImageView avatar = new ImageView(activity);
        avatar.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        Glide.with(activity).load(photo).transform(new CircleCropTransform(activity)).into(avatar);
        Bitmap cropped = await(avatar);
        assertEquals(40, cropped.getWidth());
        assertEquals(40, cropped.getHeight());

        ImageView header = new ImageView(activity);
        header.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        Glide.with(activity).load(photo).bitmapTransform(new BlurTransformation(activity)).into(header);
        assertEquals(60, await(header).getWidth());
    }

    private static Bitmap await(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof GlideBitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Drawable drawable = view.getDrawable();
        assertTrue(String.valueOf(drawable), drawable instanceof GlideBitmapDrawable);
        return ((GlideBitmapDrawable) drawable).getBitmap();
    }
}
