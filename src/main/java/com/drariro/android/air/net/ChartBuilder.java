/*
 * Fills a line or bar chart (MPAndroidChart) from a database cursor, with one data set per value
 * column. Both builders take the same path. They read the remaining cursor rows into per-column
 * entry lists whose x is the row index, close the cursor, and clear the chart. Then they attach
 * one coloured data set per column and request a redraw. The caller's mapper converts each numeric
 * cell and each x cell, and the raw x strings are returned in row order for labelling the axis.
 */
package com.drariro.android.air.net;

import android.database.Cursor;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class ChartBuilder {
    /**
     * Lets callers convert each raw cell before it is charted: toFloat receives the cell as a
     * Float and its result becomes the entry's y value, and toLabel receives the x cell string.
     */
    public interface ChartValueMapper {
        float toFloat(Object value);

        String toLabel(Object value);
    }

    /**
     * Reads from the cursor's current position to the end, so rows already moved past are not
     * charted. colors and labels must hold at least valueColumns.size() items, because index j is
     * read from both for each column. Example: 3 rows and 2 value columns give 2 line data sets,
     * each with entries at x 0, 1 and 2, and a returned list of the 3 x strings.
     */
    @SuppressWarnings("unchecked")
	public static ArrayList<String> buildLineChart(
            Cursor cursor,
            int[] colors,
            String xValueColumnName,
            ArrayList<String> labels,
            ArrayList<String> valueColumns,
            LineChart lineChart,
            ChartValueMapper mapper) {
        ArrayList<List<BarEntry>> seriesValues = new ArrayList<List<BarEntry>>();
        ArrayList<String> xLabels = new ArrayList<String>();
        ArrayList<String> rawXLabels = new ArrayList<String>();
        // Seeding one empty list makes the emptiness check below true, so rows are read whenever a
        // cursor is given.
        seriesValues.add(new ArrayList<BarEntry>());
        if (cursor != null && (seriesValues.get(0) == null || seriesValues.get(0).isEmpty())) {
			seriesValues.clear();
            for (int i = 0; i < valueColumns.size(); i++) {
                seriesValues.add(new ArrayList<BarEntry>());
            }
            int count = 0;
            while (cursor.moveToNext()) {
                for (int i = 0; i < valueColumns.size(); i++) {
                    // Entry x is the running row count, so points are spaced one apart in cursor
                    // order, whatever the x column holds.
                    seriesValues.get(i)
                            .add(new BarEntry(count, mapper.toFloat(Float.valueOf((float) cursor
                                    .getDouble(cursor.getColumnIndex(valueColumns.get(i)))))));
                }
                // The x column is read as text; the raw string goes into the returned list and the
                // mapped label into xLabels.
                Object xValue = cursor.getString(cursor.getColumnIndex(xValueColumnName));
                rawXLabels.add((String) xValue);
                xLabels.add(mapper.toLabel(xValue));
                count++;
            }
            // The cursor is closed here once consumed, so callers must not reuse it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        lineChart.clear();
        // With a null cursor only the single seeded list exists; padding with empty lists keeps
        // the loop below from indexing past the end and leaves the chart with empty data sets.
        while (seriesValues.size() < valueColumns.size()) {
            seriesValues.add(new ArrayList<BarEntry>());
        }
        ChartData lineData = new LineData();
        for (int j = 0; j < valueColumns.size(); j++) {
            // BarEntry is a subclass of Entry in the charting library, so the raw List cast lets
            // the same entry lists feed a LineDataSet.
            DataSet<Entry> set = new LineDataSet((List) seriesValues.get(j), labels.get(j));
            set.setColor(colors[j]);
            set.setDrawValues(false);
            // -1 is the ARGB int for opaque white, which only shows if value drawing is switched
            // back on.
            set.setValueTextColor(-1);
            lineData.addDataSet(set);
        }
		lineChart.setData(lineData);
        // postInvalidate queues the redraw on the view's thread instead of drawing at once.
        lineChart.postInvalidate();
        return rawXLabels;
    }

    /**
     * Same read, close, clear and build sequence as buildLineChart but with BarDataSet; the same
     * preconditions on colors and labels apply, and the raw x strings come back in row order.
     */
    @SuppressWarnings("unchecked")
	public static ArrayList<String> buildBarChart(
            Cursor cursor,
            int[] colors,
            String xValueColumnName,
            ArrayList<String> labels,
            ArrayList<String> valueColumns,
            BarChart barChart,
            ChartValueMapper mapper) {
        ArrayList<List<BarEntry>> seriesValues = new ArrayList<List<BarEntry>>();
        ArrayList<String> xValues = new ArrayList<String>();
        ArrayList<String> rawXValues = new ArrayList<String>();
        seriesValues.add(new ArrayList<BarEntry>());
        if (cursor != null && (seriesValues.get(0) == null || seriesValues.get(0).isEmpty())) {
			seriesValues.clear();
            for (int i = 0; i < valueColumns.size(); i++) {
                seriesValues.add(new ArrayList<BarEntry>());
            }
            int count = 0;
            while (cursor.moveToNext()) {
                for (int i = 0; i < valueColumns.size(); i++) {
                    seriesValues.get(i)
                            .add(new BarEntry(count, mapper.toFloat(Float.valueOf((float) cursor
                                    .getDouble(cursor.getColumnIndex(valueColumns.get(i)))))));
                }
                Object xValue = cursor.getString(cursor.getColumnIndex(xValueColumnName));
                xValues.add(mapper.toLabel(xValue));
                rawXValues.add((String) xValue);
                count++;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        barChart.clear();
        while (seriesValues.size() < valueColumns.size()) {
            seriesValues.add(new ArrayList<BarEntry>());
        }
        ChartData barData = new BarData();
        for (int j = 0; j < valueColumns.size(); j++) {
            DataSet<BarEntry> set = new BarDataSet((List) seriesValues.get(j), labels.get(j));
            set.setColor(colors[j]);
            set.setDrawValues(false);
            set.setValueTextColor(-1);
            barData.addDataSet(set);
        }
		barChart.setData(barData);
        barChart.postInvalidate();
        return rawXValues;
    }
}
