package com.soldario.aiCharts.Base;

import android.graphics.Paint;
import android.text.TextPaint;

/** Stand-in (aiCharts core, not in the first commit): a chart legend; its text style. */
public class ChartLegend implements ChartLayoutElement {
    private final TextPaint textStyle = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public TextPaint getTextStyle() {
        return textStyle;
    }

    @Override
    public void invalidateLayout(boolean positionChanged) {
    }
}
