/*
 * Estimates body-composition figures from the inherited height in centimetres, weight in
 * kilograms, age, sex, athlete flag, impedance and activity level, and supplies reference bands
 * for each figure. bmi() returns the BMI and also refreshes four ratio fields that the regression
 * formulas for fat, muscle, bone, visceral fat and heart rate read. It therefore has to run after
 * the inputs change and before those formulas. Derived values build on each other: lean body mass
 * subtracts the inherited fatMass() and visceralFatLevel(), water is a share of lean mass, and
 * body shape combines fat percentage with lean rate and the healthy-weight bounds. getInstance()
 * hands one shared object to all of its callers, so they see the same inputs and cached ratios.
 */
package com.quanolin.vtble.body;

import com.quanolin.vtble.Scale.ScaleInfo;

public class BodyMetrics extends BodyMetricsBase {
    /**
     * Created lazily by getInstance() and then reused by every caller of that method.
     */
    protected static BodyMetrics instance = null;

    /**
     * Tolerance for the comparisons below. A test such as bodyFat - 5.0 < epsilon also treats
     * values up to about 5.000001 as reaching the limit, so the clamps fire at or just past the
     * exact bound.
     */
    private float epsilon = 1e-6F;
    // Ratios refreshed by bmi() and reused by the regression formulas below
    private double heightPerWeight;
    private double heightSquaredPerWeight;
    private double ageWeightHeightRatio;
    /**
     * An age of 0 makes this ratio infinite, and every formula that reads it follows, because
     * double division does not throw.
     */
    private double weightSquaredPerAge;

    /**
     * Builds the instance only on the first call; later calls return the same object, so input
     * fields and cached ratios carry over between uses.
     */
    public static BodyMetrics getInstance() {
        if (instance == null) {
            instance = new BodyMetrics();
        }
        return instance;
    }

    /**
     * Picks a lower BMI from 10 cm height bands, from 15.1 below 120 cm up to 22.9 at 220 cm and
     * above, and turns it into kilograms. Example: 175 cm lands in the 170 band, 19.4 × 1.75² ≈
     * 59.41 kg, plus 0.1 for males gives 59.51.
     */
    private double minHealthyWeight() {
        double minBmi = 22.9;
        if (this.height >= 220.0D) {
            minBmi = 22.9;
        } else if (this.height >= 210.0D) {
            minBmi = 22.3;
        } else if (this.height >= 200.0D) {
            minBmi = 21.6;
        } else if (this.height >= 190.0D) {
            minBmi = 20.9;
        } else if (this.height >= 180.0D) {
            minBmi = 20.2;
        } else if (this.height >= 170.0D) {
            minBmi = 19.4;
        } else if (this.height >= 160.0D) {
            minBmi = 18.7;
        } else if (this.height >= 150.0D) {
            minBmi = 17.9;
        } else if (this.height >= 140.0D) {
            minBmi = 17.1;
        } else if (this.height >= 130.0D) {
            minBmi = 16.3;
        } else if (this.height >= 120.0D) {
            minBmi = 15.6;
        } else {
            minBmi = 15.1;
        }

        // Height is in centimetres, so dividing by 10000 turns cm² into m².
        double minWeight = minBmi * this.height * this.height / 10000.0D;
        if (isMale()) {
            minWeight += 0.1D;
        }
        return minWeight;
    }

    /**
     * Same banding as minHealthyWeight with upper BMIs from 18.4 to 28.0; a 175 cm male gets 23.8
     * × 3.0625 + 0.1 ≈ 72.99 kg.
     */
    private double maxHealthyWeight() {
        double maxBmi = 28.0;
        if (this.height >= 220.0D) {
            maxBmi = 28.0;
        } else if (this.height >= 210.0D) {
            maxBmi = 27.2;
        } else if (this.height >= 200.0D) {
            maxBmi = 26.4;
        } else if (this.height >= 190.0D) {
            maxBmi = 25.6;
        } else if (this.height >= 180.0D) {
            maxBmi = 24.7;
        } else if (this.height >= 170.0D) {
            maxBmi = 23.8;
        } else if (this.height >= 160.0D) {
            maxBmi = 22.8;
        } else if (this.height >= 150.0D) {
            maxBmi = 21.8;
        } else if (this.height >= 140.0D) {
            maxBmi = 20.9;
        } else if (this.height >= 130.0D) {
            maxBmi = 19.9;
        } else if (this.height >= 120.0D) {
            maxBmi = 19.1;
        } else {
            maxBmi = 18.4;
        }

        double maxWeight = maxBmi * this.height * this.height / 10000.0D;
        if (isMale()) {
            maxWeight += 0.1D;
        }
        return maxWeight;
    }

    @Override
    public double bmi() {
        // These assignments are side effects that the regression methods rely on, so callers must
        // run bmi() before them. Example: 175 cm and 70 kg give 70 × 10000 / 30625 ≈ 22.86. Zero
        // weight or height yields infinite or NaN values instead of an exception.
        heightPerWeight = height / weight;
        heightSquaredPerWeight = height * height / weight;
        ageWeightHeightRatio = age * weight / height;
        weightSquaredPerAge = weight * weight / age;
        // BMI = 体重(kg) / (身高(cm) / 100)²
        return weight * 10000.0D / (height * height);
    }

    /**
     * Half of 42.5, or 43.5 for athletes, times height in metres squared: 1.75 m gives 3.0625 ×
     * 21.25 ≈ 65.08, or 66.61 for an athlete. Weight is not read, so this is a height-only
     * reference used by muscleDeficit.
     */
    @Override
    protected double estimateLeanMass() {
        double heightMeters = height / 100.0D;
        double leanFactor = 42.5D + (isAthlete() ? 1.0D : 0);
        double leanMass = heightMeters * heightMeters * leanFactor * 0.5D;
        return leanMass;
    }

    @Override
    protected double bodyFatPercentage() {
        double bodyFat;
        // The male branch reads the cached ratios without calling bmi() itself, so they must
        // already match the current inputs.
        if (isMale()) {
            bodyFat = this.age * -0.0215000007301569 + 132.77499389648438 + this.height * -0.9190000295639038
                    + this.weight * 0.49070000648498535 + heightPerWeight * -29.01099967956543
                    + heightSquaredPerWeight * 0.1784999966621399 + ageWeightHeightRatio * 0.3840999901294708
                    + weightSquaredPerAge * 0.01730000041425228;
        } else {
            double base = this.age * 0.0071000000461936 + 251.07400512695312 + this.height * -1.712399959564209
                    + this.weight * 0.5210999846458435 + heightPerWeight * -63.89699935913086
                    + heightSquaredPerWeight * 0.41780000925064087 + ageWeightHeightRatio * 0.5978999733924866
                    + weightSquaredPerAge * 0.06080000102519989;
            // Quadratic in BMI, rounded to single precision by the float cast. It scales the
            // female base only when BMI is at most 16 plus epsilon; above that the base is used
            // unchanged.
            double y = (float) (1.8680000305175781
                    - bmi() * 0.400299996137619
                    + bmi() * 0.02167000062763691 * bmi());
            bodyFat = base * (bmi() - 16.0 > epsilon ? 1.0 : y);
        }

        if (isAthlete()) {
            // With 175 cm and 70 kg, x = 1.145 − 0.2042 − 0.1422 ≈ 0.799, so athlete fat drops by
            // about a fifth. A value above 1 is replaced by 1, so this factor can only lower the
            // result.
            double x = (float) (1.1449999809265137
                    - 0.001167000038549304 * this.height
                    - 0.0020310000982135534 * this.weight);
            bodyFat *= x - 1.0 > epsilon ? 1.0 : x;
        }

        // Clamps to the range 5 to 70 percent inclusive. The epsilon makes a value of exactly 5 or
        // 70 take the limit branch as well.
        if (bodyFat - 5.0 < epsilon) {
            bodyFat = 5.0;
        } else if (bodyFat - 70.0 > -epsilon) {
            bodyFat = 70.0;
        }
        return bodyFat;
    }

    @Override
    protected double muscleRate() {
        double rate;
        double m;
        // Like the male fat formula, this reads the cached ratios without refreshing them first.
        if (isMale()) {
            rate = 0.16419999301433563 * this.age + -46.33810043334961 + 0.6129999756813049 * this.height
                    + 0.12880000472068787 * this.weight + this.impedance * 0.0010000000474974513
                    + this.height * 0.1517000049352646 / this.age + heightPerWeight * 9.672200202941895
                    + heightSquaredPerWeight * -0.10999999940395355 + ageWeightHeightRatio * -0.6126999855041504
                    + weightSquaredPerAge * -0.017500000074505806;
            // Quadratic weight correction for light males. Above 40 kg (plus epsilon) it is
            // replaced by 1, so only weights up to 40 kg are scaled.
            m = (float) (0.042089998722076416 * this.weight + 0.04091000184416771
                    - 0.00045449999743141234 * this.weight * this.weight);
            if (this.weight - 40.0 > epsilon) {
                m = 1;
            }
        } else {
            rate = 0.37139999866485596 * this.age + -82.7854995727539 + 0.7527999877929688 * this.height
                    + 0.22859999537467957 * this.weight + this.impedance * -0.0007999999797903001
                    + this.height * 0.902899980545044 / this.age + heightPerWeight * 20.803199768066406
                    + heightSquaredPerWeight * -0.17249999940395355 + ageWeightHeightRatio * -1.121399998664856
                    + weightSquaredPerAge * -0.03889999911189079;
            // The female correction works the same way, but its cut-off is 50 kg.
            m = (float) (0.06724999845027924 * this.weight + -0.7975000143051147
                    - 0.0006249999860301614 * this.weight * this.weight);
            if (this.weight - 50 > epsilon) {
                m = 1.0;
            }
        }
        rate *= m;

        if (isAthlete()) {
            // At 175 cm and 70 kg: 1.361 − 0.5567 + 0.7938 − 0.5384 ≈ 1.06, about a 6% boost.
            // Values below 1, and any weight at or under 30 kg, use 1, so this factor never lowers
            // the rate.
            double x = (float) (1.3609999418258667 - 0.00318100000731647 * this.height + 0.011339999735355377 * this.weight -
                    1.3459999561309814 * this.weight / this.height);
            if (x - 1.0 < -epsilon || this.weight - 30 < epsilon) {
                x = 1.0;
            }
            rate *= x;
        }

        // Turns the amount into a percentage of weight, rounds it to float, then clamps it to 20
        // to 85 inclusive.
        rate = (float) (rate * 100.0D / this.weight);
        if (rate - 20 < epsilon) {
            rate = 20.0D;
        } else if ((rate) - 85.0D > -epsilon) {
            rate = 85.0D;
        }
        return rate;
    }

    @Override
    protected double muscleMass() {
        // Converts the clamped percentage back to kilograms, so the result always lies between 20%
        // and 85% of weight.
        return muscleRate() * this.weight / 100.0D;
    }

    @Override
    protected double visceralFatLevel() {
        double results;
        double ratioFactor;
        if (isMale()) {
            results = this.age * 0.012199999764561653 + -1.2267999649047852 + this.height * 0.01899999938905239
                    + this.weight * 0.03460000082850456 + heightPerWeight * -0.12200000137090683
                    + heightSquaredPerWeight * -0.0006000000284984708 + ageWeightHeightRatio * -0.047600001096725464;
            ratioFactor = -0.0010999999940395355;
        } else {
            results = this.age * -0.003000000026077032 + -3.234499931335449 + this.height * 0.06440000236034393
                    + this.weight * -0.020500000566244125 + heightPerWeight * 0.8513000011444092
                    + heightSquaredPerWeight * -0.010999999940395355 + ageWeightHeightRatio * -0.020899999886751175;
            ratioFactor = -0.0038999998942017555;
        }
        // The weightSquaredPerAge term is added last with the sex-specific factor, and the sum is
        // rounded to float.
        float results1 = (float) (results + weightSquaredPerAge * ratioFactor);

        if (isAthlete()) {
            // The athlete boost is applied before the clamp, so a boosted value can still be
            // capped at 4.
            results1 *= 1.1F;
        }

        // Clamps to the range 1 to 4 inclusive: 4.3 becomes 4 and 0.7 becomes 1.
        results1 = results1 - 1 < epsilon ? 1 : results1 - 4 > -epsilon ? 4 : results1;
        return results1;
    }

    @Override
    protected double leanBodyRate() {
        // Lean mass as a percentage of weight; getBodyShape compares this against the
        // healthy-weight bounds.
        return leanBodyMass() / this.weight * 100;
    }

    @Override
    protected double leanBodyMass() {
        // Subtracts the inherited fatMass() and the clamped visceral level (1 to 4) directly from
        // weight. totalBodyWater, leanBodyRate and leanBodyMassDeficit all build on this value.
        return this.weight - fatMass() - visceralFatLevel();
    }

    @Override
    protected double boneMassRate() {
        double t;
        double j;
        if (isMale()) {
            double partial = this.age * 0.012000000104308128 + -19.845800399780273 + this.height * 0.22619999945163727;
            t = (float) (partial + 9.999999747378752e-05 * this.weight
                    + heightPerWeight * 5.639800071716309
                    + heightSquaredPerWeight * -0.049300000071525574
                    + ageWeightHeightRatio * -0.07349999994039536
                    + weightSquaredPerAge * -0.002099999925121665);
            // Male light-weight correction; above 50 kg (plus epsilon) it becomes 1.
            j = (float) (0.06564000248908997 * this.weight + -0.6499999761581421
                    - 0.0006544999778270721 * this.weight * this.weight);
            if (this.weight - 50.0 > epsilon) {
                j = 1;
            }
        } else {
            double partial = this.age * -0.004900000058114529 + -19.208999633789062 + this.height * 0.24729999899864197;
            t = (float) (partial + -0.050599999725818634 * this.weight
                    + heightPerWeight * 4.349400043487549
                    + heightSquaredPerWeight * -0.04610000178217888
                    + ageWeightHeightRatio * -0.0625
                    + weightSquaredPerAge * -0.008100000210106373);
            // Female light-weight correction; above 30 kg (plus epsilon) it becomes 1.
            j = (float) (0.12999999523162842 * this.weight + -1.100000023841858
                    - 0.0020000000949949026 * this.weight * this.weight);
            if (this.weight - 30 > epsilon) {
                j = 1;
            }
        }
        double b = t * j;
        // Activity levels 2 and 3 each have their own multiplier, raised to at least 1. Any other
        // level leaves b unchanged.
        if ((this.activityLevel) == 2) {
            double x = (float) (1.1430000066757202 - 0.0016759999562054873 * this.height + 0.00533499987795949 * this.weight -
                    (this.weight) * 0.40849998593330383 / this.height);
            if ((x - 1.0) < -epsilon) {
                x = 1.0;
            }
            b *= x;

        } else if ((this.activityLevel) == 3) {
            double _x = (float) (1.3559999465942383 - 0.004188999999314547 * this.height + 0.013340000063180923 * this.weight -
                    (this.weight) * 1.0210000276565552 / this.height);
            if ((_x - 1.0) < -epsilon) {
                _x = 1.0;
            }
            b *= _x;
        }
        // Turns the value into a percentage of weight and clamps it to 5 to 32 inclusive.
        b = (float) (b * 100.0D / this.weight);
        if (b - 5.0 < epsilon) {
            b = 5.0;
        } else if (b - 32.0 > -epsilon) {
            b = 32.0;
        }
        return b;
    }

    @Override
    protected double boneMass() {
        // Converts the bone percentage back to kilograms.
        return boneMassRate() * this.weight / 100;
    }

    @Override
    protected int basalMetabolicRate() {
        double bmr = 0.0;
        // Example: a 30-year-old male at 175 cm and 70 kg gets 6.726 − 149.95 + 1092.39 + 700.90 −
        // 0.85 ≈ 1649.2.
        if (isMale()) {
            bmr = 6.726 - 4.9984 * this.age + 6.2422 * this.height + 10.0129 * this.weight -
                    370.0371 * this.weight / this.height / this.height;
        } else {
            bmr = -159.2842 - 4.9984 * this.age + 6.2422 * this.height + 10.0129 * this.weight -
                    403.6723 * this.weight / this.height / this.height;
        }
        if (isAthlete()) {
            // The empty branches leave bmr unchanged when the factor is below 1 or the weight is
            // at most 30 kg. The multiplier can therefore only raise the value.
            double basal_athlete = 1.097000002861023 - 0.0004710000066552311 * this.height
                    + 0.0015940000303089619 * this.weight - 0.15940000116825104 * this.weight /
                            this.height;
            if (basal_athlete - 1 < -epsilon)
                ;
            else if (this.weight - 30 < epsilon)
                ;
            else
                bmr *= basal_athlete;
        }

        // Clamps to 400 to 3500. Because the value is positive, adding 0.5 before the int cast
        // rounds half up, so 1649.2 becomes 1649.
        if (bmr < 400) {
            bmr = 400;
        } else if (bmr > 3500) {
            bmr = 3500;
        }
        return (int) (bmr + 0.5);
    }

    @Override
    protected int bodyAge() {
        int bodyAge = 10;
        double fat_value = bodyFatPercentage();
        double result = 0.0;
        // The fat tables have 30 entries and the age tables 31. When fat is 50 or more the scan
        // ends at i = 30, which still indexes the last age entry.
        int[] fat_male = { 3, 6, 9, 11, 13, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 33, 35, 37,
                39, 41, 44, 47, 50 };
        int[] age_male = { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
                17, 17 };

        int[] fat_female = { 3, 6, 9, 11, 13, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 33, 35, 37,
                39, 41, 44, 47, 50 };
        int[] age_female = { 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
                16, 16 };
        if (!isMale()) {
            int i = 0;
            // Finds the first band whose bound exceeds the fat percentage; fat 25 stops at i = 16,
            // where the bound is 26.
            for (; i < 30; i++) {
                if (fat_value < fat_female[i]) {
                    break;
                }
            }
            double p = 0;
            // From index 13 onward the offset is added to the real age; below that it is
            // subtracted, and an age smaller than the offset yields 10. Example: a 30-year-old
            // female with fat 25 gets 30 + 3 = 33.
            if (i >= 13) {
                p = this.age + age_female[i];
            } else {
                if (!(this.age < age_female[i])) {
                    p = this.age - age_female[i];
                } else {
                    p = 10;
                }
            }

            result = p;
        } else {
            int i = 0;
            for (; i < 30; i++) {
                if (fat_value < fat_male[i]) {
                    break;
                }
            }
            double p;
            // Same lookup with the male offsets: at age 30, fat 25 gives 30 + 4 = 34, while fat 10
            // stops at i = 3 and gives 30 − 9 = 21.
            if (i >= 13) {
                p = this.age + age_male[i];
            } else {
                if (!(this.age < age_male[i])) {
                    p = this.age - age_male[i];
                } else {
                    p = 10;
                }
            }

            result = p;
        }

        if (isAthlete()) {
            result = result - 2;
        }

        // Halves any excess over 80, so 90 becomes 85.
        if (result - 80 > epsilon) {
            result = result - (result - 80) / 2;
        }

        if (result < 10) {
            result = 10;
        }

        // Caps the result at 99 and truncates it toward zero when converting to int.
        bodyAge = (result > 99 ? 99 : (int) (result));

        return bodyAge;
    }

    @Override
    protected int visceralFatIndex() {
        double p;
        if (isMale()) {
            double base = this.age * 0.163100004196167 + 250.72860717773438 + this.height * -1.2975000143051147
                    + this.weight * 0.01140000019222498 + heightPerWeight * -85.59839630126953
                    + heightSquaredPerWeight * 0.44359999895095825 + ageWeightHeightRatio * -0.30070000886917114
                    + weightSquaredPerAge * 0.008200000040233135;
            // This BMI quadratic replaces 1 only when BMI is at most 19 plus epsilon. The female
            // branch uses the same quadratic.
            double correction = (float) (0.003073000116273761 - bmi() * 0.05505000054836273
                    + bmi() * 0.0056870002299547195 * bmi());
            p = base * (bmi() - 19.0 > epsilon ? 1.0 : correction);
        } else {
            double base = this.age * -0.4336000084877014 + 158.67930603027344 + this.height * -0.9336000084877014
                    + this.weight * 0.4262999892234802 + heightPerWeight * -45.243499755859375
                    + heightSquaredPerWeight * 0.26499998569488525 + ageWeightHeightRatio * 0.7336000204086304
                    + weightSquaredPerAge * -0.07859999686479568;
            double correction = (float) (0.003073000116273761 - bmi() * 0.05505000054836273
                    + bmi() * 0.0056870002299547195 * bmi());
            p = base * (bmi() - 19.0 > epsilon ? 1.0 : correction);
        }

        if (isAthlete()) {

            // The athlete factor is capped at 1, so it can only reduce the index.
            double x = (float) (1.1449999809265137 - 0.001167000038549304 * this.height -
                    0.0020310000982135534 * this.weight);
            if (x - 1.0 > epsilon) {
                x = 1;
            }
            p *= x;
        }
        // Clamps to 1 to 45, and the int cast then truncates, so 12.9 becomes 12.
        p = p - 1 < epsilon ? 1 : p - 45 > -epsilon ? 45 : p;

        return (int) p;
    }

    @Override
    protected ScaleInfo.ObesityLevel getObesityLevel() {
        // All tests are strict greater-than. The only difference by sex is the morbid cut, 42 for
        // females and 40 for males, so a BMI of 41 is severe for females and morbid for males. Any
        // BMI at or below 17.5 falls through to NORMAL.
        double bmi = bmi();
        if (!isMale()) {
            if (bmi > 42.0) {
                return ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_MORBID;
            }
            if (bmi > 35.0) {
                return ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_SEVERE;
            }
            if (bmi > 30.0) {
                return ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_MODERATE;
            }
            if (bmi > 23.5) {
                return ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_MILD;
            }
            if (bmi > 17.5) {
                return ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_OVERWEIGHT;
            }
        } else {
            if (bmi > 40.0) {
                return ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_MORBID;
            }
            if (bmi > 35.0) {
                return ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_SEVERE;
            }
            if (bmi > 30.0) {
                return ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_MODERATE;
            }
            if (bmi > 23.5) {
                return ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_MILD;
            }
            if (bmi > 17.5) {
                return ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_OVERWEIGHT;
            }
        }
        return ScaleInfo.ObesityLevel.VT_OBESITY_LEVEL_NORMAL;
    }

    @Override
    protected double subcutaneousFatMass() {
        // Scales the fat percentage by 0.72 for males or 0.6 for females, then by 0.8 for
        // athletes, with a floor of 3. A male at 20% gives 14.4, or about 11.52 as an athlete.
        double sc = bodyFatPercentage();
        if (sc == -1) {
            return -1;
        }

        double sfr = sc * (isMale() ? 0.72D : 0.6D);
        if (isAthlete()) {
            sfr *= 0.8F;
        }
        return sfr - 3.0 < epsilon ? 3 : sfr;
    }

    @Override
    protected double fatFreeMass() {
        // Weight minus the inherited fatMass(); unlike leanBodyMass, the visceral level is not
        // subtracted.
        return this.weight - fatMass();
    }

    @Override
    protected double totalBodyWater() {
        // Water is taken as 71% of lean mass, so it inherits every input that leanBodyMass uses.
        return leanBodyMass() * 0.71D;
    }

    @Override
    protected double muscleDeficit() {
        // Compares weight with 110% and 90% of the height-only lean reference. Above 110% it
        // returns the positive excess, below 90% the negative shortfall, and anything between
        // returns 0. At 175 cm the bounds are about 71.59 and 58.57 kg, so 75 kg gives 3.41 and 55
        // kg gives −3.57.
        double factor = 1.100000023841858;
        if (!(this.weight - estimateLeanMass() * 1.100000023841858 > epsilon)) {
            factor = 0.8999999761581421;
            if (!(this.weight - estimateLeanMass() * 0.8999999761581421 < -epsilon)) {
                return 0.0D;
            }
        }
        return this.weight - estimateLeanMass() * factor;
    }

    @Override
    protected double excessAdiposeMass() {
        // Counts only the fat above 20% of weight for males or 28% for females; at or below that
        // share it returns 0.
        double bf = isMale() ? this.weight * 0.2D : this.weight * 0.28D;
        double fat = fatMass();
        return fat > bf ? (fat - bf) : 0.0D;
    }

    @Override
    protected double leanBodyMassDeficit() {
        // Returns the shortfall as a negative number, or 0. A 175 cm male has minLean = 59.51 ×
        // 0.796 ≈ 47.37, so a lean mass of 45 gives −2.37.
        double minWeight = minHealthyWeight();
        maxHealthyWeight();

        double minLean = minWeight * (isMale() ? 0.796D : 0.724D);

        double lean = leanBodyMass();
        return (lean < minLean) ? (lean - minLean) : 0.0D;
    }

    @Override
    protected ScaleInfo.BodyShape getBodyShape() {
        double bodyFat = bodyFatPercentage();
        double muscleMassRate = leanBodyRate();
        double minWeight = minHealthyWeight();
        double maxWeight = maxHealthyWeight();

        int overfatGrade = 0;
        int bodyEC = 0;
        ScaleInfo.BodyShape bodyshapefat = ScaleInfo.BodyShape.VT_BODY_SHAPE_INVALID;

        if (isMale()) {
            // Fat grade 1 is below 10 (male) or 18 (female) percent, grade 2 is below 20 or 28,
            // and grade 3 is anything above.
            if (bodyFat >= 20.0D) {
                overfatGrade = 3;
            } else if (bodyFat >= 10.0D) {
                overfatGrade = 2;
            } else {
                overfatGrade = 1;
            }
        } else if (bodyFat >= 28.0D) {
            overfatGrade = 3;
        } else if (bodyFat >= 18.0D) {
            overfatGrade = 2;
        } else {
            overfatGrade = 1;
        }

        if (isMale()) {
            // Converts the healthy-weight bounds into lean percentages of the current weight. For
            // a 175 cm, 70 kg male these are 72.99 × 0.796 / 70 × 100 ≈ 83.0 and 59.51 × 0.796 /
            // 70 × 100 ≈ 67.7. A lean rate at or above the upper value gives 3, strictly above the
            // lower gives 2, and anything else gives 1.
            if (muscleMassRate >= maxWeight * 0.796D / this.weight * 100.0D) {
                bodyEC = 3;
            } else if (muscleMassRate > minWeight * 0.796D / this.weight * 100.0D) {
                bodyEC = 2;
            } else {
                bodyEC = 1;
            }
        } else if (muscleMassRate >= maxWeight * 0.724D / this.weight * 100.0D) {
            bodyEC = 3;
        } else if (muscleMassRate > minWeight * 0.724D / this.weight * 100.0D) {
            bodyEC = 2;
        } else {
            bodyEC = 1;
        }

        // Both grades always come out as 1 to 3, so exactly one of these nine branches assigns the
        // shape.
        if ((overfatGrade == 1) && (bodyEC == 1)) {
            bodyshapefat = ScaleInfo.BodyShape.VT_BODY_SHAPE_SLENDER;
        } else if ((overfatGrade == 1) && (bodyEC == 2)) {
            bodyshapefat = ScaleInfo.BodyShape.VT_BODY_SHAPE_LEAN;
        } else if ((overfatGrade == 1) && (bodyEC == 3)) {
            bodyshapefat = ScaleInfo.BodyShape.VT_BODY_SHAPE_WELL_BUILT;
        } else if ((overfatGrade == 2) && (bodyEC == 1)) {
            bodyshapefat = ScaleInfo.BodyShape.VT_BODY_SHAPE_SLIM;
        } else if ((overfatGrade == 2) && (bodyEC == 2)) {
            bodyshapefat = ScaleInfo.BodyShape.VT_BODY_SHAPE_FIT;
        } else if ((overfatGrade == 2) && (bodyEC == 3)) {
            bodyshapefat = ScaleInfo.BodyShape.VT_BODY_SHAPE_ATHLETIC;
        } else if ((overfatGrade == 3) && (bodyEC == 1)) {
            bodyshapefat = ScaleInfo.BodyShape.VT_BODY_SHAPE_HIDDEN_FAT;
        } else if ((overfatGrade == 3) && (bodyEC == 2)) {
            bodyshapefat = ScaleInfo.BodyShape.VT_BODY_SHAPE_CHUBBY;
        } else if ((overfatGrade == 3) && (bodyEC == 3)) {
            bodyshapefat = ScaleInfo.BodyShape.VT_BODY_SHAPE_BEEFY;
        }

        return bodyshapefat;
    }

    @Override
    protected ScaleInfo.NutritionState getNutritionState() {
        double bmi = bmi();
        // Upper bounds are inclusive: a BMI of exactly 24.0 is NORMAL, while 24.01 is
        // OVERNUTRITION.
        if (bmi <= 16.0) {
            return ScaleInfo.NutritionState.VT_NUTRITRUE_STATE_SEVERELY_MALNUTRITION;
        }
        if (bmi <= 17.5) {
            return ScaleInfo.NutritionState.VT_NUTRITRUE_STATE_MODERATE_MALNUTRITION;
        }
        if (bmi <= 18.5) {
            return ScaleInfo.NutritionState.VT_NUTRITRUE_STATE_MALNUTRITION;
        }
        if (bmi <= 24.0) {
            return ScaleInfo.NutritionState.VT_NUTRITRUE_STATE_NORMAL;
        }
        if (bmi <= 28.0) {
            return ScaleInfo.NutritionState.VT_NUTRITRUE_STATE_OVERNUTRITION;
        }
        return ScaleInfo.NutritionState.VT_NUTRITRUE_STATE_SEVERLY_OVERNUTRITION;
    }

    @Override
    protected double bodyWaterRate() {
        // Water mass as a percentage of weight; 0.71 of a lean rate of 80% gives 56.8%.
        double bwr = totalBodyWater() / this.weight * 100.0D;
        return bwr;
    }

    @Override
    protected double[] waterLimits() {
        // Healthy weight from BMI 18.5 to 24 (25 for athletes), scaled by 0.597 for males or 0.543
        // for females. It returns {0, low, high, high × 1.5}. At 175 cm a male gets about 33.82
        // and 43.88.
        double minBMI = 18.5;
        double maxBMI = (isAthlete() ? 25.0 : 24.0);
        double minLBM;
        double maxLBM;
        if (isMale()) {
            minLBM = minBMI * (this.height / 100.0 * (this.height / 100.0));
            maxLBM = maxBMI * (this.height / 100.0 * (this.height / 100.0));
            minLBM = 0.597000002861023 * minLBM;
            maxLBM = 0.597000002861023 * maxLBM;
        } else {
            minLBM = minBMI * (this.height / 100.0 * (this.height / 100.0));
            maxLBM = maxBMI * (this.height / 100.0 * (this.height / 100.0));
            minLBM = 0.543 * minLBM;
            maxLBM = 0.543 * maxLBM;
        }
        return new double[] { 0, minLBM, maxLBM, maxLBM * 1.5 };
    }

    @Override
    protected double[] waterRange() {
        // Hands the same four-point band that waterLimits builds to the inherited toPercentRange.
        return toPercentRange(waterLimits());
    }

    @Override
    protected double[] leanMassRange() {
        return toPercentRange(leanMassReference());
    }

    @Override
    protected double[] visceralFatThresholds() {
        // Fixed bands that do not depend on any input.
        double[] minMaxValues = new double[] { 0, 1 * 10, 1 * 14, 1 * 21 };
        return minMaxValues;
    }

    @Override
    protected double[] visceralFatLevelThresholds() {
        // Returns three points, not four: 4.5% of weight for males or 4.4% for females, and 1.5
        // times that. A 70 kg male gets 3.15 and 4.725.
        double limit = this.weight * (isMale() ? 0.045D : 0.044D);
        return new double[] { 0.0D, limit, limit * 1.5D };
    }

    @Override
    protected double[] fatPercentThresholds() {
        // Gives {0, 10, 20, 30} for males and {0, 18, 28, 42} for females; the top point is 1.5
        // times the upper normal bound.
        double fatLow = 10.0;
        double fatHigh = 20.0;
        if (!isMale()) {
            fatLow = 18.0;
            fatHigh = 28.0;
        }
        return new double[] { 0, fatLow, fatHigh, fatHigh * 1.5 };
    }

    @Override
    protected double[] waterThresholds() {
        // Applies the same fractions of weight as the fat-percentage bands: a 70 kg male gets 7,
        // 14 and 21 kg.
        double minDust = 0.10D * this.weight;
        double minNormal = 0.20D * this.weight;
        if (!isMale()) {
            minDust = 0.18D * this.weight;
            minNormal = 0.28D * this.weight;
        }
        return new double[] { 0, minDust, minNormal, minNormal * 1.5D };
    }

    @Override
    protected double[] boneThresholds() {
        // Constant band {0, 54.1, 66.0, 99}.
        return new double[] { 0.0, 541 * 0.1D, 660 * 0.1D, 99 * 1.0D };
    }

    @Override
    protected double[] boneMassThresholds() {
        // A 70 kg weight gives about 37.87, 46.2 and 69.3.
        double minDust = 0.541D * this.weight;
        double minNormal = this.weight * 0.66D;
        return new double[] { 0.0, minDust, minNormal, minNormal * 1.5D };
    }

    @Override
    protected double[] leanMassReference() {
        // Same healthy-weight range as waterLimits but scaled by 0.796 or 0.724, the factors that
        // getBodyShape and leanBodyMassDeficit also use. At 175 cm a male gets about 45.10 and
        // 58.51.
        double minBMI = 18.5D;
        double maxBMI = (isAthlete() ? 25.0D : 24.0D);
        double minLBM = minBMI * (this.height / 100.0D * (this.height / 100.0D));
        double maxLBM = maxBMI * (this.height / 100.0D * (this.height / 100.0D));
        double factor = isMale() ? 0.796D : 0.724D;
        minLBM *= factor;
        maxLBM *= factor;
        return new double[] { 0.0D, minLBM, maxLBM, maxLBM * 1.5D };
    }

    @Override
    protected double[] bmiThresholds() {
        // Five points, unlike the four-point bands elsewhere; bmiStandards below shares that shape
        // with different cut-offs.
        return new double[] { 0.0D, 18.5D, 24.0D, 28.0D, 42.0D };
    }

    @Override
    protected double[] bmiStandards() {
        return new double[] { 0.0D, 18.5D, 25.0D, 30.0D, 45.0D };
    }

    @Override
    protected double[] weightThresholds() {
        // Plain healthy weight range: 175 cm gives 56.66, 73.5 and 110.25 kg, with 25 instead of
        // 24 raising the upper value for athletes.
        double minBMI = 18.5D;
        double maxBMI = (isAthlete() ? 25.0D : 24.0D);
        double minLBM = minBMI * (this.height / 100.0D * (this.height / 100.0D));
        double maxLBM = maxBMI * (this.height / 100.0D * (this.height / 100.0D));
        return new double[] { 0.0D, minLBM, maxLBM, maxLBM * 1.5D };
    }

    @Override
    protected double[] basalMetabolicRateThresholds() {
        double age = this.age;
        // The age bands are at most 18 (the epsilon includes exactly 18), under 30, under 50,
        // under 70, and the rest. A 30-year-old male therefore gets 1561, because 30 is not under
        // 30.
        double ageOffset = age - 18.0;
        short baseline;
        if (isMale()) {
            if (ageOffset < epsilon) {
                baseline = 1620;
            } else if (age - 30.0 < -epsilon) {
                baseline = 1560;
            } else if (age - 50.0 < -epsilon) {
                baseline = 1561;
            } else if (age - 70.0 < -epsilon) {
                baseline = 1501;
            } else {
                baseline = 1398;
            }
        } else {
            if (ageOffset < epsilon) {
                baseline = 1265;
            } else if (age - 30.0 < -epsilon) {
                baseline = 1298;
            } else if (age - 50.0 < -epsilon) {
                baseline = 1302;
            } else if (age - 70.0 < -epsilon) {
                baseline = 1242;
            } else {
                baseline = 1035;
            }
        }
        if (isAthlete()) {
            // Same athlete factor as in basalMetabolicRate. It is applied only when at least 1 and
            // weight is above 30 kg, and the product is truncated to a short.
            double factor = 1.097000002861023 - 0.0004710000066552311 * this.height
                    + 0.0015940000303089619 * this.weight - 0.15940000116825104 * this.weight / this.height;
            double multiplier = factor - 1.0 < epsilon || this.weight - 30.0 < epsilon ? 1.0 : factor;
            baseline = (short) (int) (baseline * multiplier);
        }
        // Returns three points: 0, the baseline and 1.5 times the baseline.
        return new double[] { 0.0D, baseline, baseline * 1.5D };
    }

    @Override
    protected double[] muscleRateThresholds() {
        return new double[] { 0.0D, 14.0D, 17.0D, 25.5D };
    }

    @Override
    protected double[] muscleMassThresholds() {
        // Uses 14% and 17% of weight, matching muscleRateThresholds: 70 kg gives 9.8, 11.9 and
        // 17.85.
        double minDust = 0.14D * this.weight;
        double minNormal = 0.17D * this.weight;
        return new double[] { 0.0D, minDust, minNormal, minNormal * 1.5D };
    }

    @Override
    protected double[] metabolicAgeThresholds() {
        double minDust = 0;
        double minNormal = 0;
        if (isMale()) {
            minDust = 7;
            minNormal = 15;

        } else {
            minDust = 11;
            minNormal = 17;
        }

        if (isAthlete()) {
            // Athletes get bands about 20% lower: roughly 5.6 and 12 for males, and 8.8 and 13.6
            // for females.
            minDust *= 0.8F;
            minNormal *= 0.8F;
        }
        return new double[] { 0, minDust, minNormal, minNormal * 1.5D };
    }

    @Override
    protected int heartRate() {
        double hr;
        double ratioFactor;
        if (isMale()) {
            // Like the other regressions, this reads the cached ratios as bmi() last left them.
            hr = this.age * 0.0045 + -167.578 + this.height * 1.3266 + this.weight * -0.3181
                    + heightPerWeight * 64.7653
                    + heightSquaredPerWeight * -0.2659
                    + ageWeightHeightRatio * -0.1536;
            ratioFactor = -0.0374;
        } else {
            hr = this.age * 0.5228 + -468.02 + this.height * 3.164 + this.weight * 0.4896
                    + heightPerWeight * 168.602
                    + heightSquaredPerWeight * -0.9829
                    + ageWeightHeightRatio * -2.3712;
            ratioFactor = -0.1629;
        }
        hr = hr + weightSquaredPerAge * ratioFactor;
        if (isAthlete()) {
            // At 175 cm and 70 kg, x ≈ 0.2042 + 0.855 + 0.1422 ≈ 1.20. It is applied only when x
            // is at least 1, so athletes never get a lower rate from it.
            double x = this.height * 0.001167 + 0.8550000190734863 + this.weight * 0.002031;
            if (x - 1.0 < -epsilon)
                ;
            else
                hr *= x;
        }
        // Clamps to 45 to 100, then adding 0.5 before the int cast rounds to the nearest whole
        // beat.
        if (hr - 45 < epsilon) {
            hr = 45;
        } else if (hr - 100 > -epsilon) {
            hr = 100;
        }

        return (int) (hr + 0.5);
    }
}
