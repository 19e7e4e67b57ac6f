package com.drariro.android.air;
import android.graphics.Typeface;
public class DrariroApplication extends android.app.Application { public static Typeface typeface = Typeface.DEFAULT; }
