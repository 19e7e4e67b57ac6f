/*
 * Declares what overlay code needs from a drawable that can carry a shadow and a movable offset: a
 * shadow size, an offset set with setOffset and read back through the two getters, and a test of a
 * rectangle against that offset. The remaining methods repeat public Drawable methods with the
 * same signatures, so a Drawable subclass such as ShadowBitmapDrawable meets them by inheritance.
 * Callers holding only this type can therefore still draw, bound, invalidate and schedule it.
 */
package com.drariro.android.air.camera.views.overlay;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public interface BoundedDrawable {
    float getShadowHeight();
    boolean containsBounds(RectF r);
    void setOffset(float dx, float dy);
    float getOffsetX();
    float getOffsetY();
    float getShadowWidth();

    /**
     * Signatures from here on match Drawable's own, so a Drawable subclass needs no extra code for
     * them.
     */
    public void draw(Canvas canvas);

    public void setAlpha(int alpha);

    public void setColorFilter(ColorFilter cf);

    public void setColorFilter(int color, PorterDuff.Mode mode);

    public void setFilterBitmap(boolean filter);

    public void setDither(boolean dither);

    public int getOpacity();

    public boolean isStateful();

    public boolean setState(int[] stateSet);

    public int[] getState();

    public void invalidateSelf();

    public void scheduleSelf(Runnable what, long when);

    public void unscheduleSelf(Runnable what);

    public int getChangingConfigurations();

    public Drawable mutate();

    public void clearColorFilter();

    public boolean isVisible();

    public boolean setVisible(boolean v, boolean r);

    public Region getTransparentRegion();

    public Drawable getCurrent();

    public int getMinimumWidth();

    public int getMinimumHeight();

    public boolean getPadding(Rect padding);

    public void setChangingConfigurations(int configs);

    public void setCallback(Drawable.Callback callback);

    public Rect getBounds();

    public boolean setLevel(int level);

    public int getLevel();

    public void setBounds(int left, int top, int right, int bottom);

    public void copyBounds(Rect bounds);

    public Rect copyBounds();

    public void setBounds(Rect bounds);
}
