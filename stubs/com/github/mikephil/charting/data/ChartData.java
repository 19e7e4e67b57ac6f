package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. The data sets of a chart. */
public class ChartData<T> {
    private final List<T> dataSets = new ArrayList<T>();

    @SafeVarargs
    public ChartData(T... dataSets) {
        this.dataSets.addAll(Arrays.asList(dataSets));
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public void addDataSet(T dataSet) {
        dataSets.add(dataSet);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void addEntry(Entry entry, int dataSetIndex) {
        ((DataSet) dataSets.get(dataSetIndex)).addEntry(entry);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets)
            ((DataSet<?>) set).setDrawValues(enabled);
    }

    public void notifyDataChanged() {
        // ranges are read from the entries when the chart draws
    }
}
