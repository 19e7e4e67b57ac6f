package com.app.sicbiaalg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SicBiaMeasurementMapperTest {

    @Test
    public void scalesHundredthsToDecimals() {
        SicBiaSignal signal = new SicBiaSignal();
        signal.age = 30;
        signal.height = 17500;
        signal.weight = 7035;
        signal.heartRate = 72;
        signal.impedance = 500;
        signal.channelA = new short[] {1234, -50};

        BodyMeasurement measurement = SicBiaMeasurementMapper.toMeasurement(signal);

        assertEquals(30, measurement.getAge());
        assertEquals(175.0, measurement.getHeight(), 1e-9);
        assertEquals(70.35, measurement.getWeight(), 1e-9);
        assertEquals(72, measurement.getHeartRate());
        assertArrayEquals(new double[] {12.34, -0.5}, measurement.getChannelA(), 1e-9);
        assertArrayEquals(new double[] {12.34, -0.5}, measurement.getCurveA(), 1e-9);
        assertEquals(0, measurement.getCurveF().length);
    }
}
