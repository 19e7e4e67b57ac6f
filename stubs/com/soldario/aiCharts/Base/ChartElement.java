package com.soldario.aiCharts.Base;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Enums.Alignment;

/**
 * Stand-in (aiCharts core, not in the first commit): base of series and points. Colour comes from
 * the element's own palette index, else from its parent.
 */
public abstract class ChartElement {
    private ChartElement parent;
    private Integer colorIndex;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected void setParent(ChartElement parent) {
        this.parent = parent;
    }

    protected Integer getColorIndex() {
        return colorIndex;
    }

    /** Sets the palette index of the element's colour; null takes the parent's colour. */
    public void setColorIndex(Integer value) {
        colorIndex = value;
        notifyChanged(0, null, this);
    }

    protected void notifyChanged(int state, Object oldValue, Object newValue) {
    }

    protected ChartStyle getStyle() {
        return null;
    }

    public String format() {
        return getText();
    }

    public String getText() {
        return null;
    }

    public ValueFormatter getFormatter() {
        return null;
    }

    public ColorPalette getPalette() {
        return parent != null ? parent.getPalette() : ColorPalette.DEFAULT;
    }

    public int getColor() {
        final Integer index = getColorIndex();
        if (index != null)
            return getPalette().getColor(index);
        return parent != null ? parent.getColor() : Color.BLACK;
    }

    public Drawable getDrawable() {
        return null;
    }

    public Point getOffset() {
        return new Point();
    }

    public boolean hasLabel() {
        return false;
    }

    public Alignment getLabelAlignment() {
        return Alignment.Center;
    }

    public Alignment getAlignment() {
        return Alignment.Center;
    }

    public Drawable getLabelDrawable() {
        return null;
    }

    public int getLabelGap() {
        return 0;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }
}
