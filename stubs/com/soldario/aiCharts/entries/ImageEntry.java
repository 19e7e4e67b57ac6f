package com.soldario.aiCharts.entries;

import android.graphics.drawable.Drawable;

/** Stand-in (aiCharts core, not in the first commit): a legend entry drawn as an image. */
public abstract class ImageEntry extends ChartEntry {
    public abstract Drawable getImage();

    public abstract Drawable getDrawable();
}
