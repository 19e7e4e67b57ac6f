package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. A y axis (left or right). */
public class YAxis extends AxisBase {
}
