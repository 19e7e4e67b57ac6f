package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.soldario.aiCharts.Enums.CoordinateSystem;
import com.soldario.aiCharts.Types.ChartLineType;
import com.soldario.aiCharts.Types.HiLoType;
import com.soldario.aiCharts.Types.PointType;
import com.soldario.aiCharts.Types.PolarLineType;
import com.soldario.aiCharts.Types.RangeAreaType;
import com.soldario.aiCharts.Types.RangeColumnType;
import com.soldario.aiCharts.Types.RoseType;
import com.soldario.aiCharts.Types.SplineAreaType;
import com.soldario.aiCharts.Types.SplineType;
import com.soldario.aiCharts.Types.StackedArea100Type;
import com.soldario.aiCharts.Types.StackedAreaType;
import com.soldario.aiCharts.Types.StackedBar100Type;
import com.soldario.aiCharts.Types.StackedBarType;
import com.soldario.aiCharts.Types.StackedColumn100Type;
import com.soldario.aiCharts.Types.StackedColumnType;

import lib.licensing.core.License;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (aiCharts core, not in the first commit): the chart a ChartView shows. It is read from
 * a res/xml definition:
 * <pre>
 * &lt;chart&gt;
 *   &lt;area name="a"&gt; &lt;horizontalAxis minimum="0" maximum="10" labels="false"/&gt; &lt;verticalAxis .../&gt; &lt;/area&gt;
 *   &lt;series name="s" type="Line" area="a" radius="2"/&gt;
 * &lt;/chart&gt;
 * </pre>
 * Areas share the height; each series is drawn by its type (by name, see the Types) in its area,
 * with axis ranges from the definition or from the data. The licence is checked once, and the
 * watermark is drawn over the chart unless a licence is valid.
 */
public class f {
    private static final ChartType[] TYPES = { new ChartLineType(), new PolarLineType(), new PointType(), new SplineType(),
            new SplineAreaType(), new HiLoType(), new RangeAreaType(), new RangeColumnType(), new RoseType(),
            new StackedAreaType(), new StackedArea100Type(), new StackedColumnType(), new StackedColumn100Type(),
            new StackedBarType(), new StackedBar100Type() };

    private final ChartCollection<ChartArea> areas = new ChartCollection<ChartArea>(new ChartCollection.ChangeListener<ChartArea>() {
        @Override
        public void onChanged(ChartArea oldItem, ChartArea newItem, int index) {
            notifyChanged();
        }
    });
    private final ChartCollection<ChartLegend> legends = new ChartCollection<ChartLegend>(null);
    private final ChartNamedCollection<ChartSeries> series = new ChartNamedCollection<ChartSeries>(
            new ChartCollection.ChangeListener<ChartSeries>() {
                @Override
                public void onChanged(ChartSeries oldItem, ChartSeries newItem, int index) {
                    if (oldItem != null)
                        oldItem.chart = null;
                    if (newItem != null)
                        newItem.chart = f.this;
                    notifyChanged();
                }
            });
    private final ChartCollection<r> titles = new ChartCollection<r>(null);
    private final ArrayList<v> listeners = new ArrayList<v>();
    private final ArrayList<RectF> shapes = new ArrayList<RectF>();
    private final ArrayList<Object> shapeElements = new ArrayList<Object>();
    private final Rect bounds = new Rect();
    private final LicenseWatermark watermark = LicenseWatermark.create(License.load());
    private ColorPalette palette = ColorPalette.DEFAULT;
    private boolean hitTest = false;

    public f() {
    }

    public f(Resources resources, XmlResourceParser parser) {
        try {
            while (parser.next() != XmlPullParser.START_TAG)
                ;
            ElementParser.parseElement(new ChartParser(), resources, parser);
        } catch (Exception e) {
            throw new IllegalArgumentException("chart definition", e);
        } finally {
            parser.close();
        }
    }

    /** Areas. */
    public ChartCollection<ChartArea> d() {
        return areas;
    }

    /** Legends. */
    public ChartCollection<ChartLegend> g() {
        return legends;
    }

    /** Series. */
    public ChartNamedCollection<ChartSeries> i() {
        return series;
    }

    /** Titles. */
    public ChartCollection<r> k() {
        return titles;
    }

    /** Palette. */
    public ColorPalette h() {
        return palette;
    }

    public void a(ColorPalette value) {
        palette = value;
        notifyChanged();
    }

    /** The elements (series, points) drawn at x, y; hit testing must be on. */
    public List<Object> a(int x, int y) {
        final List<Object> result = new ArrayList<Object>();
        for (int i = 0; i < shapes.size(); i++)
            if (shapes.get(i).contains(x, y))
                result.add(shapeElements.get(i));
        return result;
    }

    /** Hit testing. */
    public boolean l() {
        return hitTest;
    }

    public void c(boolean value) {
        hitTest = value;
    }

    public void a(v listener) {
        listeners.add(listener);
    }

    public void b(v listener) {
        listeners.remove(listener);
    }

    void notifyChanged() {
        for (v listener : new ArrayList<v>(listeners))
            listener.a();
    }

    void addShape(RectF shape, Object element) {
        shapes.add(shape);
        shapeElements.add(element);
    }

    /** Lays the chart out in left, top, right, bottom; areas share the height. */
    public void a(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        final int count = areas.size();
        for (int i = 0; i < count; i++)
            areas.get(i).layout(new Rect(left, top + (bottom - top) * i / count, right, top + (bottom - top) * (i + 1) / count));
    }

    public void a(Canvas canvas) {
        shapes.clear();
        shapeElements.clear();
        for (ChartArea area : areas) {
            final List<ChartSeries> inArea = new ArrayList<ChartSeries>();
            for (ChartSeries s : series)
                if (s.area == null ? area == areas.get(0) : s.area.equals(area.name))
                    inArea.add(s);
            fitScales(area, inArea);
            area.draw(canvas);
            for (ChartSeries s : inArea) {
                final RenderContext context = new RenderContext(this, canvas, area, s, inArea);
                s.getType().render(context);
                s.getType().renderMarkers(context);
            }
        }
        if (watermark != null)
            watermark.draw(canvas, bounds);
    }

    /** Data ranges of the area's axes from its series. */
    private static void fitScales(ChartArea area, List<ChartSeries> inArea) {
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        double stacked = 0;
        for (ChartSeries s : inArea) {
            final ChartType type = s.getType();
            final double pad = type.isFilled() ? 0.5 : 0;
            for (DataPoint point : s.getPoints()) {
                minX = Math.min(minX, point.getValue() - pad);
                maxX = Math.max(maxX, point.getValue() + pad);
            }
            final ValueRange range = type.getValueRange(s);
            minY = Math.min(minY, type.isStacked() ? 0 : range.min);
            maxY = Math.max(maxY, type.isStacked() && !type.isPercentStacked() ? (stacked += Math.max(range.max, 0)) : range.max);
        }
        final boolean horizontal = !inArea.isEmpty() && inArea.get(0).getType().isHorizontal();
        fit(horizontal ? area.getVerticalAxis() : area.getHorizontalAxis(), minX, maxX);
        fit(horizontal ? area.getHorizontalAxis() : area.getVerticalAxis(), minY, maxY);
        if (!inArea.isEmpty())
            area.coordinateSystem = inArea.get(0).getType().getCoordinateSystem();
    }

    private static void fit(ChartAxis axis, double min, double max) {
        if (min > max) {
            min = 0;
            max = 1;
        } else if (min == max) {
            min -= 1;
            max += 1;
        }
        axis.getScale().setDataRange(min, max);
    }

    static ChartType createType(String name) {
        for (ChartType type : TYPES) {
            if (type.getName().equalsIgnoreCase(name)) {
                try {
                    return type.getClass().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("chart type " + name);
    }

    // region parsing of the chart definition

    private final class ChartParser extends ElementParser {
        @Override
        protected ChartStyle getRootObject() {
            return null;
        }

        @Override
        protected ElementParser createChild(String name) {
            if ("area".equals(name))
                return new AreaParser();
            return "series".equals(name) ? new SeriesParser() : null;
        }
    }

    private final class AreaParser extends ElementParser {
        private final ChartArea area = new ChartArea();

        AreaParser() {
            areas.add(area);
        }

        @Override
        protected ChartStyle getRootObject() {
            return null;
        }

        @Override
        protected void onAttribute(Resources resources, String name, int position, AttributeSet attributes) {
            if ("name".equals(name))
                area.name = attributes.getAttributeValue(position);
        }

        @Override
        protected ElementParser createChild(String name) {
            if ("horizontalAxis".equals(name))
                return new AxisParser(area.getHorizontalAxis());
            return "verticalAxis".equals(name) ? new AxisParser(area.getVerticalAxis()) : null;
        }
    }

    private static final class AxisParser extends ElementParser {
        private final ChartAxis axis;

        AxisParser(ChartAxis axis) {
            this.axis = axis;
        }

        @Override
        protected ChartStyle getRootObject() {
            return null;
        }

        @Override
        protected void onAttribute(Resources resources, String name, int position, AttributeSet attributes) {
            final String value = attributes.getAttributeValue(position);
            final ChartAxisScale scale = axis.getScale();
            if ("minimum".equals(name))
                scale.setMinimum(Double.parseDouble(value));
            else if ("maximum".equals(name))
                scale.setMaximum(Double.parseDouble(value));
            else if ("zoomSize".equals(name))
                scale.setZoomSize(Double.valueOf(value));
            else if ("labels".equals(name))
                axis.setLabelsVisible(Boolean.parseBoolean(value));
        }
    }

    private final class SeriesParser extends ElementParser {
        private final ChartSeries item = new ChartSeries(null, new ChartLineType());

        SeriesParser() {
            series.add(item);
        }

        @Override
        protected ChartStyle getRootObject() {
            return item.getStyle();
        }

        @Override
        protected void onAttribute(Resources resources, String name, int position, AttributeSet attributes) {
            final String value = attributes.getAttributeValue(position);
            if ("name".equals(name))
                item.setName(value);
            else if ("type".equals(name))
                item.setType(createType(value));
            else if ("area".equals(name))
                item.area = value;
            else if (Attribute.findByName(name) != null)
                getRootObject().set(Attribute.findByName(name), Attribute.findByName(name).parseValue(value));
        }
    }

    // endregion
}
