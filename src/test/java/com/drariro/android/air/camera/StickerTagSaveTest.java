package com.drariro.android.air.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.drariro.android.air.camera.model.EmojiItem;
import com.drariro.android.air.camera.model.TagItem;
import com.drariro.android.air.camera.utils.BitmapFileSaver;
import com.drariro.android.air.camera.utils.EmojiRepository;
import com.drariro.android.air.camera.utils.StoragePaths;
import com.drariro.android.air.camera.views.MyImageViewDrawableOverlay;
import com.drariro.android.air.camera.views.TagLabelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTagSaveTest {

    @Test
    public void stickerAndTagAreDrawnIntoTheSavedPicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        MyImageViewDrawableOverlay overlay = new MyImageViewDrawableOverlay(activity, null);
        container.addView(overlay, new RelativeLayout.LayoutParams(400, 400));
        activity.setContentView(container);
        container.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 400, 400);

        EmojiRepository.initEmojis();
        final EmojiItem[] placed = new EmojiItem[1];
        EmojiRepository.addSticker(overlay, activity, EmojiRepository.emojiItems.get(1),
                new EmojiRepository.OnStickerSelectedListener() {
                    @Override
                    public void onStickerSelected(EmojiItem item) {
                        placed[0] = item;
                    }
                });
        TagLabelView label = new TagLabelView(activity);
        label.setTagItem(new TagItem(0, "park"));
        EmojiRepository.addTagLabel(overlay, container, label, 20, 30);
        container.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 400, 400);
        assertEquals(EmojiRepository.emojiItems.get(1), placed[0]);
        assertEquals(20, label.getLeft());

        Bitmap out = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        EmojiRepository.drawOnCanvas(canvas, overlay, Collections.singletonList(label));
        String path = BitmapFileSaver.saveBitmap(activity, StoragePaths.getPictureDir() + "/t.jpg", false, out);

        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(path));
        int centre = saved.getPixel(200, 200), labelPixel = saved.getPixel(22, 32);
        assertTrue("sticker red", Color.red(centre) > 180 && Color.green(centre) < 100);
        assertTrue("label dark", Color.red(labelPixel) < 100);
    }
}
