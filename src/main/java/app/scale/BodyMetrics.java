/*
 * Static helpers that read unsigned little-endian byte pairs out of a scale frame, convert between
 * metric and imperial units, and compute body figures from weight in kilograms, height in
 * centimetres, age and a 0/1 sex code. Most calculators report rejected inputs or out-of-range
 * results as -1, rounded to a tenth by roundDoubleToTenth, while the classifiers return small band
 * codes.
 */
package app.scale;

public class BodyMetrics {


    /**
     * Truncates twice: 170 cm gives 66.3, then 66 inches, then 5 feet; cmToInches rounds the same
     * product instead of truncating it.
     */
    public static int cmToFeet(float cm) {
        int totalInches = (int) (cm * 0.390000);
        return (int) (totalInches / 12);
    }
    public static int cmToInches(float cm) {
        return (int) Math.round(cm * 0.390000);
    }

    public static float parseReadingValue(byte[] frame) {
        if (frame.length < 8) return -1;
        // Byte 3 is the low byte; appending "00" to byte 4's hex multiplies it by 256, so 0x2C and
        // 0x02 give 44 + 512 = 556, returned as 55.6.
        Integer value1 = Integer.valueOf(toHexByte(frame[3]), 16);
        Integer value2 = Integer.valueOf(toHexByte(frame[4]) + "00",16);

        return (float)(value1+value2)/10;
    }

    public static float roundToTenth(float value) {
        return (float) Math.round(value*10)/10;
    }

    public static float roundToHundredth(float value) {
        return (float) Math.round(value*100)/100;
    }

    /**
     * The fixed factors 2.2 and 0.45 with tenth rounding mean 70 kg gives 154.0 lb but 154 lb
     * gives 69.3 kg.
     */
    public static float kgToLb(float kg) {
        return roundDoubleToTenth(kg * 2.2);
    }

    public static float lbToKg(float lb) {
        return roundDoubleToTenth(lb * 0.45);
    }
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b != null && b.length > 0)
        {
            for (int i = 0; i < b.length; i++)
            {
                sb.append(toHexByte(b[i]));
            }
            return sb.toString();
        }
        return null;
    }
    public static float feetInchesToCm(int feet, int inches) {
        double totalInches = inches + feet*12;
        return roundDoubleToTenth(2.54 * totalInches);
    }

    /**
     * Bytes 5 and 6 are paired the same way, unscaled and with no length check, so arrays shorter
     * than seven bytes throw ArrayIndexOutOfBoundsException.
     */
    public static int parseIntValue(byte[] frame) {
        Integer value1 = Integer.valueOf(toHexByte(frame[5]), 16);
        Integer value2 = Integer.valueOf(toHexByte(frame[6]) + "00",16);
        return value1+value2;
    }

    private static boolean isValidMeasurement(float weight, float height, int age, int sex) {
        if (!isValidPair(weight, height)) return false;

        if (age < 10 || age > 99) return false;

        return true;
    }

    private static boolean isValidPair(float weight, float height) {
        if (weight < 2 || weight > 150) return false;
        if (height >= 100) {
            int heightOrder = height < 220 ? -1 : height == 220 ? 0 : 1;
        }

        return true;
    }
    private static boolean isValidSexAndAge(int age, int sex) {
        return sex == 1 || sex == 0 || age < 200 || age <= 1000;
    }

    /**
     * Sex codes other than 0 and 1 and ages outside 10 to 80 return -1. Each decade raises all
     * three thresholds by one, and sex 0 sits four above sex 1; sex 1 at age 25 with 26 uses 17,
     * 25 and 33 and gives 2.
     */
    public static int classifyAgeGroup(int age, int sex, float bmiValue) {
        if (!(sex == 1 || sex == 0)) return -1;

        if (sex == 1) {
            if (age >= 10 && age <= 20) { return classifyRange(16, 24, 32, bmiValue); }
            else if (age > 20 && age <= 30) { return classifyRange(17, 25, 33, bmiValue); }
            else if (age > 30 && age <= 40) { return classifyRange(18, 26, 34, bmiValue); }
            else if (age > 40 && age <= 50) { return classifyRange(19, 27, 35, bmiValue); }
            else if (age > 50 && age <= 60) { return classifyRange(20, 28, 36, bmiValue); }
            else if (age > 60 && age <= 70) { return classifyRange(21, 29, 37, bmiValue); }
            else if (age > 70 && age <= 80) { return classifyRange(22, 30, 38, bmiValue); }
        }

        if (sex == 0) {
            if (age >= 10 && age <= 20) { return classifyRange(20, 28, 36, bmiValue); }
            else if (age > 20 && age <= 30) { return classifyRange(21, 29, 37, bmiValue); }
            else if (age > 30 && age <= 40) { return classifyRange(22, 30, 38, bmiValue); }
            else if (age > 40 && age <= 50) { return classifyRange(23, 31, 39, bmiValue); }
            else if (age > 50 && age <= 60) { return classifyRange(24, 32, 40, bmiValue); }
            else if (age > 60 && age <= 70) { return classifyRange(25, 33, 41, bmiValue); }
            else if (age > 70 && age <= 80) { return classifyRange(26, 34, 42, bmiValue); }
        }

        return -1;
    }

    /**
     * Bands are closed at the top: at most lowerBound is 1, then up to middleBound 0, up to
     * upperBound 2, and anything above is 3.
     */
    private static int classifyRange(float lowerBound, float middleBound, float upperBound, float value) {
        if (value <= lowerBound) return 1;
        else if (value > lowerBound && value <= middleBound) return 0;
        else if (value > middleBound && value <= upperBound) return 2;
        else return 3;
    }


    /**
     * 70 kg at 175 cm gives 700000 / 30625 = 22.857, rounded to 22.86.
     */
    public static float calculateBmi(float weight, float height) {
        return (float) roundToHundredth((float) (10000 * weight / Math.pow(height, 2)));
    }

    public static float roundDoubleToTenth(double value) {
        return (float) Math.round(value*10)/10;
    }


    /**
     * Failing isValidMeasurement (weight 2 to 150, age 10 to 99) or a result outside 13 to 100
     * gives -1; other sex codes keep -1 and fall to that range check.
     */
    public static float calculateBodyFat(float weight, float height, int age, int sex) {
        double finalValue = -1;
        if (!isValidMeasurement(weight, height, age, sex)) return (float)finalValue;
        if (sex == 1) {
            // h is a pivot weight that rises with height; above it a second slope and an age term
            // apply. Sex 1, 170 cm, 70 kg, age 30 gives h 50 and 51.31 * 100 / 140 - 3 = 33.6.
            double h = 15 + 0.5 * (height - 100);
            if (weight < h) {
                finalValue = ((weight - 15) * 0.905 + 13.4) * 100 / (2 * weight) - 3;
            } else {
                finalValue = ((weight - h) * 0.395 + (h - 15) * 0.905 + 13.4 - age * 0.05555) * 100 / (2 * weight) - 3;
            }
        } else if (sex == 0) {
            double h = 15 + 0.4 * (height - 100);
            if (weight < h) {
                finalValue = ((weight - 15) * 0.8427 + 14) * 100 / (2 * weight) - 3;
            } else {
                finalValue = ((weight - h) * 0.26 + (h - 15) * 0.8427 + 13.4 - age * 0.037) * 100 / (2 * weight) - 3;
            }
        }

        if (finalValue < 13 || finalValue > 100) {
            finalValue = -1;
        }

        return roundDoubleToTenth(finalValue);
    }



    /**
     * Uses the same pivot as calculateBodyFat but checks no inputs; only results outside 0 to 15
     * become -1.
     */
    public static float calculateMuscleIndex(float weight, float height, int age, int sex) {
        double finalValue = -1;
        if (sex == 1) {
            double h = 15 + 0.5 * (height - 100);
            if (weight < h) {
                finalValue = (weight - 15) * 0.043 + 0.9;
            } else {
                finalValue = (weight - h) * 0.020 + (h - 15) * 0.043 + 0.9 - age * 0.0032;
            }
        } else if (sex == 0) {
            double h = 15 + 0.4 * (height - 100);
            if (weight < h) {
                finalValue = (weight - 15) * 0.08 + 0.2;
            } else {
                finalValue = (weight - h) * 0.025 + (h - 15) * 0.08 + 0.2 - age * 0.0037;
            }
        }
        if (finalValue < 0 || finalValue > 15) {
            finalValue = -1;
        }
        return roundDoubleToTenth(finalValue);
    }

    public static float calculateIndexValue(float weight, float height, int age, int mode, int sex) {
        double finalValue = -1;
        if (!isValidInputs(weight, height, age, mode, sex)) return (float)finalValue;
        // Sex 1 becomes 0 and every other code becomes 1, so the last term adds weight * 0.0214 +
        // 10 only when the caller passed something other than 1.
        if (sex == 1) sex = 0;
        else sex = 1;
        double w = weight;
        double h = height - 100;
        finalValue = 0.000043*w*w*w -0.016*w*w + (0.008*h + 2.115 - 0.000032*h*h - 0.327)*w
                -1.155*h + 0.003*h*h + age*0.068 + mode*0.005 - 6.6 + (w*0.0214 + 10)*sex;
        // Positive results under 5 rise to 5, negatives and values over 50 become -1, and exactly
        // 0 is kept.
        if (finalValue > 0 && finalValue < 5) finalValue = 5;
        else if (finalValue < 0 || finalValue > 50) finalValue = -1;
        return roundDoubleToTenth(finalValue);
    }

    public static float calculateMetabolicRate(float weight, int age, int sex) {
        // A weight of -1, the error value of the other calculators, returns the fixed product
        // -64*258 rather than -1.
        if (weight == -1 || !isValidSexAndAge(age, sex)) return -64*258;
        // 60 kg, age 30, sex 0 gives 67.4 - 31.56 - 0.15 = 35.69, rounded to 35.7.
        double finalValue = 67.4-0.526*weight-0.005*age-0.7*sex;
        if (finalValue < 35 || finalValue > 75) {
            finalValue = -1;
        }
        return roundDoubleToTenth(finalValue);

    }

    private static boolean isValidInputs(float weight, float height, int age, int mode, int sex) {
        if (!isValidMeasurement(weight, height, age, sex)) return false;
        return true;
    }

    public static int toUnsigned(byte b) {
        return b & 0x0ff;
    }

    public static String toHexByte(byte b) {
        String hex = Integer.toHexString(toUnsigned(b));
        return hex.length() < 2 ? "0" + hex : hex;
    }
    /**
     * Bands are closed at the bottom, unlike classifyRange: under 16.5 is 1, under 25 is 0, under
     * 30 is 2, otherwise 3.
     */
    public static int classifyByThreshold(float value) {
        if (value < 16.5) {
            return 1;
        } else if (value >= 16.5 && value < 25) {
            return 0;
        } else if (value >= 25 && value < 30) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * A drop is graded by its share of value1: up to 10% is 0, up to 20% is 1, more is 2. A rise
     * gives 3 only at 20% or more, so 100 to 85 gives 1 and 100 to 125 gives 3.
     */
    public static int classifyRatio(float value1, float value2) {
        if (value2 < value1) {
            double ratio = (value1 - value2) / value1;
            if (ratio <= 0.1) {
                return 0;
            } else if (ratio > 0.1 && ratio <= 0.2) {
                return 1;
            } else {
                return 2;
            }
        } else {
            double ratio = (value2 - value1) /value1;
            if (ratio > 0.1 && ratio > 0.1 && ratio >= 0.2) {
                return 3;
            }
        }
        return 0;
    }


}
