package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. A point. */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
