package com.soldario.aiCharts.Types;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.Base.RenderContext;
import com.soldario.aiCharts.Base.ValueRange;
import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * The Rose chart renders each data point as a sector in polar coordinates; the sector radius shows the point value.
 */
public class RoseType extends ChartType {
    /** The painter. */
    private final SeriesPainter renderer = new SeriesPainter();

    /**
     * {@inheritDoc}
     */
    @Override
    public void render(final RenderContext context) {
        // Every point is drawn, because no viewport index range is computed here.
        final ChartSeries series = context.series;
        final ChartAxisScale valueScale = context.secondaryAxis.getScale();
        final ChartAxisScale innerScale = context.tertiaryAxis.getScale();
        final int valueIndex = series.getDeclaration().valueIndex;
        final ValueRange thetaRange = context.getValueRange();

        final int centerX = context.bounds.centerX();
        final int centerY = context.bounds.centerY();
        // This uses integer division, so bounds of 301 by 200 give a radius of 100.
        final int radius = Math.min(context.bounds.width(), context.bounds.height()) / 2;
        final Rect arcBounds = new Rect();
        final Path path = new Path();

        for (final DataPoint point : series.getPoints()) {
            // calculates radius of inner scale and start and end-points
            final double innerPosition = innerScale.normalize(point.getValueAt(valueIndex));
            final double left = valueScale.normalize(point.getValue() + thetaRange.min);
            final double right = valueScale.normalize(point.getValue() + thetaRange.max);

            // Double based calculation(!!!)
            final int localRadius = (int) (radius * innerPosition);
            // The cast truncates, so 100 times 0.456 gives 45. Angles are in degrees, as
            // Path.addArc expects, and a normalized 0.25 gives 90.
            final float start = (float) (360 * left);

            // calculates the used arc - shared by filled and stroke areas
            arcBounds.set(centerX - localRadius, centerY - localRadius, centerX + localRadius, centerY + localRadius);
            // The path is reused for each point, and starting and ending at the centre closes the
            // arc as a pie slice.
            path.reset();
            path.moveTo(centerX, centerY);
            // The sweep is the end angle minus the start. For example, 0.25 to 0.5 gives a start
            // of 90 and a sweep of 90.
            path.addArc(new RectF(arcBounds), start, (float) (360 * right) - start);
            path.lineTo(centerX, centerY);
            path.close();

            if (context.drawShapes) {
                context.drawPath(path, arcBounds, point);
            }

            // fill shape
            this.renderer.begin(context);
            // Each sector is filled inside its own begin and end pair.
            this.renderer.fillPath(path, point);
            this.renderer.end();
        }
    }

    /**
     * {@inheritDoc}
     * <p/>
     * This is a {@link CoordinateSystem#Polar polar} - implementation
     */
    @Override
    public CoordinateSystem getCoordinateSystem() {
        return CoordinateSystem.Polar;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "Rose";
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Returns True.
     */
    @Override
    public boolean isFilled() {
        return true;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Returns True.
     */
    @Override
    public boolean hasTwoValues() {
        return true;
    }
}
