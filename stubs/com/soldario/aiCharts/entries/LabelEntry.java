package com.soldario.aiCharts.entries;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/** Stand-in (aiCharts core, not in the first commit): a legend entry drawn as a text label. */
public abstract class LabelEntry extends ChartEntry {
    public abstract String getLabel();

    public abstract String getText();

    public abstract Drawable getDrawable();

    public abstract Paint getTextPaint();
}
