package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. The bars of one series. */
public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
