/*
 * Plays one bundled sound at full media volume and can stop it later. playAlarm raises the music
 * stream to its maximum, creates a new SoundPool and loads the clip. Playback begins only in the
 * load-complete callback. stop halts playback and releases the pool.
 */
package com.drariro.android.air.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.drariro.android.air.R;

public class SoundPlayer
{
    private SoundPool soundPool;
    private int streamId;

    public void playAlarm(Context context)
    {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int streamVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Flags 0 change the volume without showing the system volume UI. stop does not restore
        // the earlier volume.
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);

        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 1);
        streamId = soundPool.load(context, R.raw.lost1, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
            {
                // A loop value of 1 repeats the clip once, so it plays twice at normal rate.
                soundPool.play(sampleId, 1, 1, 1, 1, 1);
            }
        });
    }

    public void stop()
    {
        if (soundPool != null)
        {
            soundPool.stop(streamId);
            soundPool.release();
        }
    }

}
