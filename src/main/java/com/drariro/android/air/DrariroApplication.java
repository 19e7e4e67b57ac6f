package com.drariro.android.air;

import android.app.Application;
import android.graphics.Typeface;

/**
 * The application: loads the typeface that the screens' numbers and labels share.
 */
public class DrariroApplication extends Application {

    public static Typeface typeface;

    @Override
    public void onCreate() {
        super.onCreate();
        typeface = Typeface.createFromAsset(getAssets(), "font/DS-DIGI.TTF");
    }
}
