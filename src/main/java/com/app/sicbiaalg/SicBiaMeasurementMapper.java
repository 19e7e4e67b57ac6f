/*
 * Converts a SicBiaSignal into a BodyMeasurement. It first obtains a SicBiaAnalysis from
 * SicBiaAlgJCLinker, then copies each analysis value into a fresh BodyMeasurement through one
 * chain of setters. Along the way it divides most scalars by 100.0 and turns each short[] array
 * into a scaled double[] through scaleToDoubles.
 */
package com.app.sicbiaalg;

public class SicBiaMeasurementMapper {
    public static BodyMeasurement toMeasurement(SicBiaSignal signal) {
        // The analysis is computed once per call and read many times below. Nothing here catches
        // an exception from the link, so a failure there propagates out and no BodyMeasurement is
        // returned.
        SicBiaAnalysis analysis = SicBiaAlgJCLinker.SicBiaAlgJCLink(signal);

        // Division by 100.0 is done in floating point, so 17550 becomes 175.5 rather than being
        // truncated. Age, water, metabolicAge, boneMass and the int vitals and state codes are
        // copied with no division.
        return new BodyMeasurement()
                .setAge(analysis.getAge())
                .setHeight((double) analysis.getHeight() / 100.0)
                .setWeight((double) analysis.getWeight() / 100.0)
                .setBodyFat((double) analysis.getBodyFat() / 100.0)
                .setWaist((double) analysis.getWaist() / 100.0)
                .setHip((double) analysis.getHip() / 100.0)
                .setNeck((double) analysis.getNeck() / 100.0)
                .setThigh((double) analysis.getThigh() / 100.0)
                .setArm((double) analysis.getArm() / 100.0)
                .setCalf((double) analysis.getCalf() / 100.0)
                .setMuscle((double) analysis.getMuscle() / 100.0)
                .setWater(analysis.getWater())
                .setBone((double) analysis.getBone() / 100.0)
                .setProtein((double) analysis.getProtein() / 100.0)
                .setVisceral((double) analysis.getVisceral() / 100.0)
                .setMetabolicAge(analysis.getMetabolicAge())
                .setBoneMass(analysis.getBoneMass())
                .setHeartRate(analysis.getHeartRate())
                .setSystolic(analysis.getSystolic())
                .setDiastolic(analysis.getDiastolic())
                .setRespRate(analysis.getRespRate())
                .setSpo2(analysis.getSpo2())
                .setSteps(analysis.getSteps())
                .setActivity(analysis.getActivity())
                .setStage(analysis.getStage())
                .setRhythm(analysis.getRhythm())
                .setMode(analysis.getMode())
                .setPhase(analysis.getPhase())
                .setSamplesA(scaleToDoubles(analysis.getSamplesA(), 2))
                .setSamplesB(scaleToDoubles(analysis.getSamplesB(), 2))
                .setChannelA(scaleToDoubles(analysis.getChannelA(), 2))
                .setChannelB(scaleToDoubles(analysis.getChannelB(), 2))
                .setCurveA(scaleToDoubles(analysis.getCurveA(), 2))
                .setCurveB(scaleToDoubles(analysis.getCurveB(), 2))
                .setCurveC(scaleToDoubles(analysis.getCurveC(), 2))
                .setCurveD(scaleToDoubles(analysis.getCurveD(), 2))
                .setCurveE(scaleToDoubles(analysis.getCurveE(), 2))
                .setCurveF(scaleToDoubles(analysis.getCurveF(), 0));
    }

    // divides every value by 10^scale
    private static double[] scaleToDoubles(short[] values, int scale) {
        // The result has the same length as the input, so an empty array yields an empty double[].
        // A null array fails on values.length with a NullPointerException.
        double[] result = new double[values.length];
        for (int index = 0; index < values.length; index++) {
            // Each short is widened to double before dividing. For example, 1234 with scale 2
            // gives 1234 / 100.0 = 12.34, while with scale 0 Math.pow returns 1.0, so 1234 stays
            // 1234.0.
            result[index] = values[index] / Math.pow(10.0, scale);
        }
        return result;
    }
}
