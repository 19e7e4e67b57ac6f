package com.github.mikephil.charting.interfaces.datasets;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. A data set a line chart draws (LineDataSet). */
public interface ILineDataSet {
}
