package com.drariro.android.air.sport;

import android.content.Context;

import com.drariro.android.air.R;

/**
 * The prompt when a paused run goes on.
 */
public class RunTask extends SportTask {
    public RunTask(Context context, int volume) {
        super(context, volume, context.getString(R.string.gps_voice_resume));
    }
}
