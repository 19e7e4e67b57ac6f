package com.drariro.android.air.newUi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs the image with BlurHelper. The blur works on a copy, since Glide may still hold the
 * source bitmap in its caches.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final int RADIUS = 25;

    private final Context context;

    public BlurTransformation(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        new Canvas(result).drawBitmap(toTransform, 0, 0, null);
        return BlurHelper.blur(context, result, RADIUS);
    }

    @Override
    public String getId() {
        return BlurTransformation.class.getName() + RADIUS;
    }
}
