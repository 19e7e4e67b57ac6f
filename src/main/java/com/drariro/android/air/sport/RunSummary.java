package com.drariro.android.air.sport;

import android.content.Context;

import com.drariro.android.air.R;

/**
 * The prompt at the end of a run: distance, time, steps and calories.
 */
public class RunSummary extends SportTask {
    public RunSummary(Context context, int steps, int secs, int metres, int cal, int volume) {
        super(context, volume, context.getString(R.string.gps_voice_summary, metres / 1000f,
                secs / 60, secs % 60, steps, cal / 1000f));
    }
}
