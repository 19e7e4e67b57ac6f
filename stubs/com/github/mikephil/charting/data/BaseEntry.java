package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. A value. */
public abstract class BaseEntry {
    private float y;

    protected BaseEntry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
