package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * Stand-in (aiCharts core, not in the first commit): a plotting area of the chart with a
 * horizontal and a vertical axis.
 */
public class ChartArea {
    private final ChartAxis horizontalAxis = new ChartAxis(ChartAxis.Position.Bottom);
    private final ChartAxis verticalAxis = new ChartAxis(ChartAxis.Position.Left);
    private final Rect bounds = new Rect();
    private final Rect plotBounds = new Rect();
    CoordinateSystem coordinateSystem = CoordinateSystem.Cartesian;
    String name;

    public ChartAxis getHorizontalAxis() {
        return horizontalAxis;
    }

    public ChartAxis getVerticalAxis() {
        return verticalAxis;
    }

    /** The whole rectangle of the area. */
    public Rect getBounds() {
        return bounds;
    }

    /** The rectangle the series are drawn in, inside the axes. */
    public Rect getPlotBounds() {
        return plotBounds;
    }

    public CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    void layout(Rect rect) {
        bounds.set(rect);
        final int left = verticalAxis.isLabelsVisible() ? (int) verticalAxis.getLabelPaint().measureText("00000") + 6 : 4;
        final int bottom = horizontalAxis.isLabelsVisible() ? (int) horizontalAxis.getLabelPaint().getTextSize() + 6 : 4;
        plotBounds.set(rect.left + left, rect.top + 4, rect.right - 8, rect.bottom - bottom);
        verticalAxis.getBounds().set(rect.left, plotBounds.top, plotBounds.left, plotBounds.bottom);
        horizontalAxis.getBounds().set(plotBounds.left, plotBounds.bottom, plotBounds.right, rect.bottom);
    }

    void draw(Canvas canvas) {
        horizontalAxis.draw(canvas, plotBounds);
        verticalAxis.draw(canvas, plotBounds);
    }
}
