package com.soldario.aiCharts.Base;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in (aiCharts core, not in the first commit): the points of one series. Changes between
 * beginUpdate and the matching endUpdate are reported to the chart once, at the outermost end.
 */
public class ChartPointCollection implements Iterable<DataPoint> {
    private final ArrayList<DataPoint> points = new ArrayList<DataPoint>();
    private final ChartSeries series;
    private int updateLevel;

    ChartPointCollection(ChartSeries series) {
        this.series = series;
    }

    public int size() {
        return points.size();
    }

    public DataPoint get(int index) {
        return points.get(index);
    }

    /** Adds a point at x with the given values and returns it. */
    public DataPoint add(double x, double... values) {
        final DataPoint point = new DataPoint(x, values);
        point.attach(series);
        points.add(point);
        series.notifyChanged(0, null, point);
        return point;
    }

    public int positionOf(DataPoint point) {
        return points.indexOf(point);
    }

    public DataPoint[] toArray() {
        return points.toArray(new DataPoint[points.size()]);
    }

    public void beginUpdate() {
        updateLevel++;
    }

    public void endUpdate() {
        if (updateLevel > 0 && --updateLevel == 0)
            series.notifyChanged(0, null, null);
    }

    boolean isUpdating() {
        return updateLevel > 0;
    }

    @Override
    public Iterator<DataPoint> iterator() {
        return points.iterator();
    }
}
