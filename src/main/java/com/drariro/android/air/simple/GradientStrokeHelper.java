/*
 * Wraps a GradientDrawable and remembers its stroke width and color, so either can be changed
 * alone; each setter reapplies both values through setStroke. Width and color are 0 until they are
 * set, so calling setColor first gives a zero-width stroke.
 */
package com.drariro.android.air.simple;

import android.graphics.drawable.GradientDrawable;

public class GradientStrokeHelper {
    private GradientDrawable drawable;
    private int width;
    private int color;

    public GradientStrokeHelper(
            GradientDrawable gradientDrawable) {
        this.drawable = gradientDrawable;
    }


    public void setColor(int color) {
        this.color = color;
        drawable.setStroke(getWidth(), color);
    }

    public void setWidth(int width) {
        this.width = width;
        drawable.setStroke(width, getColor());
    }

    public int getWidth() {
        return width;
    }

    public GradientDrawable getDrawable() {
        return drawable;
    }

    public int getColor() {
        return color;
    }
}
