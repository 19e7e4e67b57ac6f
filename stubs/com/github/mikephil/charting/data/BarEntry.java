package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. A bar's value at x. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
