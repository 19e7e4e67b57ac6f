package com.drariro.android.air.net;

import android.database.Cursor;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.n;
import com.github.mikephil.charting.data.p;
import com.github.mikephil.charting.data.q;

import java.util.ArrayList;
import java.util.List;

public class ChartBuilder {
    public interface ChartValueMapper {
        float toFloat(Object value);

        String toLabel(Object value);
    }

    @SuppressWarnings("unchecked")
	public static ArrayList<String> buildLineChart(
            Cursor cursor,
            int[] colors,
            String xValueColumnName,
            ArrayList<String> labels,
            ArrayList<String> valueColumns,
            LineChart lineChart,
            ChartValueMapper mapper) {
        ArrayList<List<com.github.mikephil.charting.data.c>> seriesValues = new ArrayList<List<com.github.mikephil.charting.data.c>>();
        ArrayList<String> xLabels = new ArrayList<String>();
        ArrayList<String> rawXLabels = new ArrayList<String>();
        seriesValues.add(new ArrayList<com.github.mikephil.charting.data.c>());
        if (cursor != null && (seriesValues.get(0) == null || seriesValues.get(0).isEmpty())) {
			seriesValues.clear();
            for (int i = 0; i < valueColumns.size(); i++) {
                seriesValues.add(new ArrayList<com.github.mikephil.charting.data.c>());
            }
            int count = 0;
            while (cursor.moveToNext()) {
                for (int i = 0; i < valueColumns.size(); i++) {
                    seriesValues.get(i)
                            .add(new com.github.mikephil.charting.data.c(count, mapper.toFloat(Float.valueOf((float) cursor
                                    .getDouble(cursor.getColumnIndex(valueColumns.get(i)))))));
                }
                Object xValue = cursor.getString(cursor.getColumnIndex(xValueColumnName));
                rawXLabels.add((String) xValue);
                xLabels.add(mapper.toLabel(xValue));
                count++;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        lineChart.f();
        n lineData = new q();
        for (int j = 0; j < valueColumns.size(); j++) {
            com.github.mikephil.charting.data.f<p> set = new LineDataSet((List) seriesValues.get(j), labels.get(j));
            set.j(colors[j]);
            set.e(false);
            set.b(-1);
            lineData.a(set);
        }
		lineChart.setData(lineData);
        lineChart.postInvalidate();
        return rawXLabels;
    }

    @SuppressWarnings("unchecked")
	public static ArrayList<String> buildBarChart(
            Cursor cursor,
            int[] colors,
            String xValueColumnName,
            ArrayList<String> labels,
            ArrayList<String> valueColumns,
            BarChart barChart,
            ChartValueMapper mapper) {
        ArrayList<List<com.github.mikephil.charting.data.c>> seriesValues = new ArrayList<List<com.github.mikephil.charting.data.c>>();
        ArrayList<String> xValues = new ArrayList<String>();
        ArrayList<String> rawXValues = new ArrayList<String>();
        seriesValues.add(new ArrayList<com.github.mikephil.charting.data.c>());
        if (cursor != null && (seriesValues.get(0) == null || seriesValues.get(0).isEmpty())) {
			seriesValues.clear();
            for (int i = 0; i < valueColumns.size(); i++) {
                seriesValues.add(new ArrayList<com.github.mikephil.charting.data.c>());
            }
            int count = 0;
            while (cursor.moveToNext()) {
                for (int i = 0; i < valueColumns.size(); i++) {
                    seriesValues.get(i)
                            .add(new com.github.mikephil.charting.data.c(count, mapper.toFloat(Float.valueOf((float) cursor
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
        barChart.f();
        n barData = new com.github.mikephil.charting.data.a_2();
        for (int j = 0; j < valueColumns.size(); j++) {
            com.github.mikephil.charting.data.f<com.github.mikephil.charting.data.c> set = new com.github.mikephil.charting.data.b_2((List) seriesValues.get(j), labels.get(j));
            set.j(colors[j]);
            set.e(false);
            set.b(-1);
            barData.a(set);
        }
		barChart.setData(barData);
        barChart.postInvalidate();
        return rawXValues;
    }
}
