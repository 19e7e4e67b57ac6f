package com.soldario.aiCharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;

import com.drariro.android.air.R;
import com.soldario.aiCharts.Base.ChartPointCollection;
import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ColorPalette;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.Types.PointType;
import com.soldario.aiCharts.Types.StackedColumnType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {
    /** Records the lines and texts drawn. */
    static class RecordingCanvas extends Canvas {
        final List<float[]> lines = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final List<RectF> rects = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(new float[] { startX, startY, stopX, stopY, paint.getColor() });
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            rects.add(new RectF(rect));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }

    @Test
    public void drawsTheSeriesOfItsXmlDefinitionThroughItsTypeUnderTheWatermark() {
        // the layout names the chart definition in its chart attribute
        ChartView view = (ChartView) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.heart, null)
                .findViewById(R.id.chartView3);
        ChartSeries series = view.getSeries().get(0);
        assertEquals("Line", series.getType().getName());
        ChartPointCollection points = series.getPoints();
        points.beginUpdate();
        points.add(0, 0);
        points.add(1023, 4096);
        points.add(2000, 0); // past the axis maximum of the definition
        points.endUpdate();
        view.layout(0, 0, 400, 200);

        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);

        float[] segment = null;
        for (float[] line : canvas.lines)
            if (segment == null && (int) line[4] == series.getColor())
                segment = line;
        // from the bottom left to the top right of the plot
        Rect plot = view.getAreas().get(0).getPlotBounds();
        assertEquals(plot.left, segment[0], 0.5f);
        assertEquals(plot.bottom, segment[1], 0.5f);
        assertEquals(plot.right, segment[2], 0.5f);
        assertEquals(plot.top, segment[3], 0.5f);
        assertTrue(canvas.texts.contains("License file is invalid or missing. "));
    }

    @Test
    public void stacksTheColumnsOfTheSeriesOfAStackedTypeOnTheirPredecessors() {
        ChartView view = new ChartView(RuntimeEnvironment.getApplication());
        ChartArea area = view.addArea();
        ChartSeries lower = new ChartSeries("lower", new StackedColumnType());
        ChartSeries upper = new ChartSeries("upper", new StackedColumnType());
        view.getSeries().add(lower);
        view.getSeries().add(upper);
        lower.getPoints().add(1, 10);
        upper.getPoints().add(1, 30);
        view.layout(0, 0, 400, 200);

        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);

        Rect plot = area.getPlotBounds();
        RectF first = canvas.rects.get(0);
        RectF second = canvas.rects.get(1);
        // 10 of 40 from the bottom, then 30 more up to the top of the plot
        assertEquals(plot.bottom - plot.height() / 4f, first.top, 0.5f);
        assertEquals(first.top, second.bottom, 0.01f);
        assertEquals(plot.top, second.top, 0.5f);
    }

    @Test
    public void pointOfASeriesColouredPerPointTakesThePaletteColourAtItsPosition() {
        ChartSeries series = new ChartSeries("points", new PointType()) {
            @Override
            public ColorMode getColorMode() {
                return ColorMode.PerPoint;
            }
        };
        series.getPoints().add(0, 5);
        DataPoint second = series.getPoints().add(1, 7);
        assertEquals(ColorPalette.DEFAULT.getColor(1), second.getColor());
    }
}
