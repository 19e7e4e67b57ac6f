package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. A labelled list of entries with its colour and value text. */
public class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private int color = 0xFF8CEAFF;
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    public boolean addEntry(T entry) {
        return entries.add(entry);
    }

    /** The entry whose x is closest to xValue (the first of equals), or null when there is none. */
    public T getEntryForXValue(float xValue, float closestToY) {
        T result = null;
        for (T entry : entries)
            if (result == null || Math.abs(entry.getX() - xValue) < Math.abs(result.getX() - xValue))
                result = entry;
        return result;
    }

    public void notifyDataSetChanged() {
        // ranges are read from the entries when the chart draws
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
