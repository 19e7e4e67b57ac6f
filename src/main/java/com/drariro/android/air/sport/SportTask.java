package com.drariro.android.air.sport;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One spoken run prompt, read by the system's text-to-speech engine. play() blocks until the
 * prompt has been spoken, stopped, or has had time enough; stop() silences it at once.
 */
public class SportTask implements TextToSpeech.OnInitListener {
    private final Context context;
    private final int volume;
    private final String text;
    private final CountDownLatch done = new CountDownLatch(1);
    private TextToSpeech speech;

    /**
     * @param volume the report volume in percent; 0 (not set) speaks at the stream's own volume
     */
    protected SportTask(Context context, int volume, String text) {
        this.context = context.getApplicationContext();
        this.volume = volume;
        this.text = text;
    }

    public void play() {
        try {
            speak();
        } catch (InterruptedException e) {
            stop();
        }
    }

    void speak() throws InterruptedException {
        synchronized (this) {
            speech = new TextToSpeech(context, this);
        }
        done.await(5 + text.length() / 3, TimeUnit.SECONDS);
        stop();
    }

    @Override
    public synchronized void onInit(int status) {
        if (status != TextToSpeech.SUCCESS || done.getCount() == 0) {
            done.countDown();
            return;
        }
        speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                done.countDown();
            }

            @Override
            public void onError(String utteranceId) {
                done.countDown();
            }
        });
        Bundle params = new Bundle();
        if (volume > 0) {
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Math.min(volume, 100) / 100f);
        }
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, params, "prompt");
    }

    public synchronized void stop() {
        done.countDown();
        if (speech != null) {
            speech.stop();
            speech.shutdown();
            speech = null;
        }
    }
}
