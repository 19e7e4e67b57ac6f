package com.quanolin.vtble.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quanolin.vtble.Scale.ScaleInfo;

import org.junit.Test;

public class BodyMetricsTest {

    private static BodyMetrics user(int sex, int age, double height, double weight, int activityLevel) {
        BodyMetrics metrics = BodyMetrics.getInstance();
        metrics.sex = sex;
        metrics.age = age;
        metrics.height = height;
        metrics.weight = weight;
        metrics.impedance = 500;
        metrics.activityLevel = activityLevel;
        metrics.bmi();
        return metrics;
    }

    @Test
    public void bodyCompositionThroughTheSharedInstance() {
        BodyMetrics metrics = user(1, 30, 175, 70, 1);
        assertSame(metrics, BodyMetrics.getInstance());
        assertEquals(22.857, metrics.bmi(), 0.001);
        double fat = metrics.bodyFatPercentage();
        assertTrue("body fat " + fat, fat > 10 && fat < 30);
        assertEquals(70, metrics.fatMass() + metrics.fatFreeMass(), 1e-9);
        int bmr = metrics.basalMetabolicRate();
        assertTrue("bmr " + bmr, bmr > 1400 && bmr < 1900);
        assertEquals(ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_OVERWEIGHT, metrics.getObesityLevel());
        double[] water = metrics.waterRange();
        assertEquals(metrics.waterLimits()[1] / 70 * 100, water[1], 1e-9);
    }

    @Test
    public void bodyFatIsClampedAndAthletesGetLess() {
        assertEquals(5.0, user(1, 30, 190, 45, 1).bodyFatPercentage(), 0);
        double ordinary = user(1, 30, 175, 70, 1).bodyFatPercentage();
        double athlete = user(1, 30, 175, 70, 2).bodyFatPercentage();
        assertTrue(athlete < ordinary);
        assertEquals(ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_MORBID, user(0, 40, 160, 110, 1).getObesityLevel());
    }
}
