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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

    /** Creates the service, feeds the accelerometer these samples 300 ms apart and returns the last broadcast. */
    private static Intent walk(ServiceController<StepService> service, float[][] samples) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        service.create();
        for (int i = 0; i < samples.length; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(acc).setValues(samples[i]).setTimestamp(i * 300_000_000L).build());
        }
        return last();
    }

    private static Intent last() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void countsOneStepPerRiseOfTheAcceleration() {
        float[][] samples = {{0, 0, 9.8f}, {0, 4, 12f}, {0, 0, 9.8f}, {0, 4, 12f}, {0, 5, 12f}, {0, 0, 9.8f}};
        Intent last = walk(Robolectric.buildService(StepService.class), samples);
        assertEquals("DrariroStep", last.getAction());
        assertEquals(2, last.getIntExtra("step", 0));
        assertEquals(140, last.getIntExtra("dis", 0));
    }

    @Test
    public void caloriesFollowTheDistanceForTheHomeScreenAndAGpsRun() {
        ServiceController<StepService> service = Robolectric.buildService(StepService.class,
                new Intent().putExtra("gps", true));
        float[][] tenSteps = new float[20][];
        for (int i = 0; i < 20; i++) {
            tenSteps[i] = new float[] {0, i % 2 * 4, 9.8f + i % 2 * 2};
        }
        // 7 m: 7 * 100 / 65 / 100 * 3 kcal, 3 tenths
        assertEquals(3, walk(service, tenSteps).getIntExtra("cal", 0));
        service.startCommand(0, 1);
        assertEquals(3, last().getIntExtra("nowcal", 0));
    }
}
