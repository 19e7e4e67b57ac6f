/*
 * Draws a bitmap on top of a blurred copy of its own alpha channel, which gives it a soft halo.
 * The constructor builds the shadow bitmap once, and each draw stretches it into the current
 * bounds before BitmapDrawable paints the image over it. The offset is only stored, read back and
 * compared in containsBounds, and drawing does not use it.
 */
package com.drariro.android.air.camera.views.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class ShadowBitmapDrawable extends BitmapDrawable implements BoundedDrawable {

    boolean shadowEnabled;
    Bitmap shadowBitmap;
    Rect shadowBounds;
    BlurMaskFilter blurFilter;
    Paint paint;
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;

    public ShadowBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        shadowEnabled = true;
        shadowBounds = new Rect();
        // An OUTER blur with a 5-pixel radius keeps the glow outside the opaque pixels, so the
        // image itself is not darkened.
        blurFilter = new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.OUTER);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setMaskFilter(blurFilter);
        int[] offset = new int[2];
        // With this blurring paint, extractAlpha returns a larger bitmap and writes its position
        // into offset, which is dropped because draw scales the shadow into the bounds instead.
        shadowBitmap = getBitmap().extractAlpha(paint, offset);
    }


    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
        invalidateSelf();
    }

    @Override
    public float getOffsetX() {
        return offsetX;
    }

    @Override
    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public float getShadowWidth() {
        return getIntrinsicWidth();
    }

    @Override
    public float getShadowHeight() {
        return getIntrinsicHeight();
    }


    @Override
    public void draw(Canvas canvas) {
        if (shadowEnabled) {
            copyBounds(shadowBounds);
            canvas.drawBitmap(shadowBitmap, null, shadowBounds, null);
        }
        super.draw(canvas);
    }


    public int getBitmapHeight() {
        return getBitmap().getHeight();
    }

    public int getBitmapWidth() {
        return getBitmap().getWidth();
    }

    @Override
    public boolean containsBounds(RectF rect) {
        // True when the rectangle is at least as large as the offset: an offset of (10, 20) with a
        // 15 x 25 rectangle gives true, and with a 5 x 25 rectangle gives false.
        return rect.width() >= offsetX && rect.height() >= offsetY;
    }

    @Override
    public void setOffset(float dx, float dy) {
        this.offsetX = dx;
        this.offsetY = dy;
    }
}
