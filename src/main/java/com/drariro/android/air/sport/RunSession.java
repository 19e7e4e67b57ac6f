package com.drariro.android.air.sport;

import android.content.Context;

import com.drariro.android.air.R;

/**
 * The prompt at each whole kilometre: the distance so far and the average time per kilometre.
 */
public class RunSession {
    private final SportTask prompt;

    public RunSession(Context context, int secPerKm, int km, int volume) {
        prompt = new SportTask(context, volume,
                context.getString(R.string.gps_voice_km, km, secPerKm / 60, secPerKm % 60));
    }

    public void play() throws InterruptedException {
        prompt.speak();
    }

    public void stop() {
        prompt.stop();
    }
}
