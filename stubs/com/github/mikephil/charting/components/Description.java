package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served): the public names the app calls, called members only. A chart's description text; callers only clear it. */
public class Description {
}
