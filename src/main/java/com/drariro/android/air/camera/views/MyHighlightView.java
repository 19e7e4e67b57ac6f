package com.drariro.android.air.camera.views;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A sticker on the photo overlay: a drawable and the rectangle, in overlay pixels, it is drawn in.
 */
public class MyHighlightView {
    private final Drawable drawable;
    private final RectF rect;

    public MyHighlightView(Drawable drawable, RectF rect) {
        this.drawable = drawable;
        this.rect = rect;
    }

    public boolean contains(float x, float y) {
        return rect.contains(x, y);
    }

    public void moveBy(float dx, float dy) {
        rect.offset(dx, dy);
    }

    public void draw(Canvas canvas) {
        drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        drawable.draw(canvas);
    }
}
