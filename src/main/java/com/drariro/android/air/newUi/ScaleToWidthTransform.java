/*
 * A Glide transformation that scales a bitmap to the screen width minus 20 dp while keeping its
 * aspect ratio. The constructor fixes the target width once from the display metrics. Bitmaps
 * whose long side is more than three times their short side give null. The cache id does not
 * include the width.
 */
package com.drariro.android.air.newUi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.drariro.android.air.util.DialogUtils;

public class ScaleToWidthTransform extends BitmapTransformation {
    private int viewWidth;

    public ScaleToWidthTransform(Context context) {
        super(context);
        viewWidth = context.getResources().getDisplayMetrics().widthPixels
                - DialogUtils.dpToPx(context, 20f);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return scaleToWidth(pool, toTransform);
    }

    @Override
    public String getId() {
        return ScaleToWidthTransform.class.getName();
    }

    private Bitmap scaleToWidth(BitmapPool pool, Bitmap source){
        if (source == null) return null;
        int size = Math.min(source.getWidth(), source.getHeight());
        // Example: a 100x350 source is rejected because 350 is greater than 300, while a 100x300
        // source passes.
        if (Math.max(source.getWidth(), source.getHeight()) > size * 3) return null;

        int width = viewWidth;
        // Example: with viewWidth 1040, a 520x390 source is scaled by 2 to a height of 780.
        int height = (int) (source.getHeight() * ((float) width / source.getWidth()));

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            // Passing false turns off bilinear filtering during scaling.
            result = Bitmap.createScaledBitmap(source, width, height, false);
        } else {
            // a pooled bitmap holds no image yet; draw the scaled source into it
            new Canvas(result).drawBitmap(source, null, new Rect(0, 0, width, height), null);
        }
        return result;
    }

}
