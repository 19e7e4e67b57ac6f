package app.zoom;

import android.content.res.Resources;

/**
 * Converts density-independent sizes to pixels of the device's screen.
 */
public class Dimensions {

    public static float toPixels(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
