package com.drariro.android.air.Zxing.camera;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * The scanner camera's geometry: the square framing rectangle, centred on the screen, in which
 * the viewfinder looks for a code.
 */
public final class Logger2 {

    private static Logger2 instance;

    private Rect framingRect;

    public static synchronized Logger2 get() {
        if (instance == null) {
            instance = new Logger2();
        }
        return instance;
    }

    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 5;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}
