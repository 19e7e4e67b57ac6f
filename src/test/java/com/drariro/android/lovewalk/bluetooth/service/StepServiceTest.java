package com.drariro.android.lovewalk.bluetooth.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

    @Test
    public void countsOneStepPerRiseOfTheAcceleration() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        Robolectric.buildService(StepService.class).create().get();

        float[][] samples = {{0, 0, 9.8f}, {0, 4, 12f}, {0, 0, 9.8f}, {0, 4, 12f}, {0, 5, 12f}, {0, 0, 9.8f}};
        for (int i = 0; i < samples.length; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(acc).setValues(samples[i]).setTimestamp(i * 300_000_000L).build());
        }

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("DrariroStep", last.getAction());
        assertEquals(2, last.getIntExtra("step", 0));
        assertEquals(140, last.getIntExtra("dis", 0));
    }
}
