package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. A value at x. */
public class Entry extends BaseEntry {
    private float x;

    public Entry(float x, float y) {
        super(y);
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
