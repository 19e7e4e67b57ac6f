// Stand-in for the scale vendor SDK's BodyMetricsBase (the SDK cannot be had): the user's
// values and the shared helpers that the SDK's formula classes build on.
package com.quanolin.vtble.body;

import com.quanolin.vtble.Scale.ScaleInfo;

public abstract class BodyMetricsBase {
    /** 1 is male. */
    protected int sex;
    protected int age;
    /** Centimetres and kilograms. */
    protected double height;
    protected double weight;
    protected int impedance;
    /** 1 ordinary, 2 athlete, 3 professional athlete. */
    protected int activityLevel;

    protected boolean isMale() {
        return sex == 1;
    }

    protected boolean isAthlete() {
        return activityLevel >= 2;
    }

    protected double fatMass() {
        return weight * bodyFatPercentage() / 100.0D;
    }

    /** Turns masses in kilograms into percentages of the weight. */
    protected double[] toPercentRange(double[] masses) {
        double[] percents = new double[masses.length];
        for (int i = 0; i < masses.length; i++) {
            percents[i] = masses[i] / weight * 100.0D;
        }
        return percents;
    }

    public abstract double bmi();
    protected abstract double estimateLeanMass();
    protected abstract double bodyFatPercentage();
    protected abstract double muscleRate();
    protected abstract double muscleMass();
    protected abstract double visceralFatLevel();
    protected abstract double leanBodyRate();
    protected abstract double leanBodyMass();
    protected abstract double boneMassRate();
    protected abstract double boneMass();
    protected abstract int basalMetabolicRate();
    protected abstract int bodyAge();
    protected abstract int visceralFatIndex();
    protected abstract ScaleInfo.ObesityLevel getObesityLevel();
    protected abstract double subcutaneousFatMass();
    protected abstract double fatFreeMass();
    protected abstract double totalBodyWater();
    protected abstract double muscleDeficit();
    protected abstract double excessAdiposeMass();
    protected abstract double leanBodyMassDeficit();
    protected abstract ScaleInfo.BodyShape getBodyShape();
    protected abstract ScaleInfo.NutritionState getNutritionState();
    protected abstract double bodyWaterRate();
    protected abstract double[] waterLimits();
    protected abstract double[] waterRange();
    protected abstract double[] leanMassRange();
    protected abstract double[] visceralFatThresholds();
    protected abstract double[] visceralFatLevelThresholds();
    protected abstract double[] fatPercentThresholds();
    protected abstract double[] waterThresholds();
    protected abstract double[] boneThresholds();
    protected abstract double[] boneMassThresholds();
    protected abstract double[] leanMassReference();
    protected abstract double[] bmiThresholds();
    protected abstract double[] bmiStandards();
    protected abstract double[] weightThresholds();
    protected abstract double[] basalMetabolicRateThresholds();
    protected abstract double[] muscleRateThresholds();
    protected abstract double[] muscleMassThresholds();
    protected abstract double[] metabolicAgeThresholds();
    protected abstract int heartRate();
}
