package com.drariro.android.air.sport;

import android.content.Context;

import com.drariro.android.air.R;

/**
 * The prompt when a run is stopped.
 */
public class ClimbTask extends SportTask {
    public ClimbTask(Context context, int volume) {
        super(context, volume, context.getString(R.string.gps_voice_finish));
    }
}
