package com.soldario.aiCharts.Types;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.soldario.aiCharts.Base.ChartElement;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.Base.RenderContext;

/**
 * Stand-in (aiCharts core, not in the first commit): paints lines, paths and bars of a series in
 * the colour of the series or point, clipped to the plot, between begin and end.
 */
public class SeriesPainter {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;

    public void begin(RenderContext context) {
        canvas = context.canvas;
        canvas.save();
        canvas.clipRect(context.bounds);
        paint.setStrokeWidth(2);
    }

    public void end() {
        canvas.restore();
        canvas = null;
    }

    public void paintSegment(PointF start, PointF end, DataPoint point) {
        use(point, Paint.Style.STROKE);
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);
    }

    public void fillPath(Path path, ChartElement element) {
        use(element, Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    public void strokePath(Path path, ChartSeries series) {
        use(series, Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }

    public void paintRect(RectF rect, DataPoint point) {
        use(point, Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    private void use(ChartElement element, Paint.Style style) {
        paint.setColor(element.getColor());
        paint.setStyle(style);
    }
}
