package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. The data of a bar chart. */
public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }
}
