// Stand-in for the vendor's JNI bridge to its native bio-impedance algorithm, which cannot be
// had. Plain estimates from the signal it is given: fat-free mass from height and impedance
// (FFM = 0.6 * h^2 / Z + 0.2 * W + 3, h in cm, W in kg), the body shares from it.
package com.app.sicbiaalg;

public class SicBiaAlgJCLinker {

    public static SicBiaAnalysis SicBiaAlgJCLink(SicBiaSignal signal) {
        SicBiaAnalysis analysis = new SicBiaAnalysis(signal);
        double height = signal.height / 100.0;
        double weight = signal.weight / 100.0;
        double fatFree = signal.impedance > 0
                ? 0.6 * height * height / signal.impedance + 0.2 * weight + 3 : weight;
        fatFree = Math.min(fatFree, weight);
        double fatPercent = weight > 0 ? (weight - fatFree) / weight * 100 : 0;
        analysis.bodyFat = (int) Math.round(fatPercent * 100);
        analysis.water = (int) Math.round(fatFree * 0.73);
        analysis.muscle = (int) Math.round(fatFree * 0.9 * 100);
        analysis.boneMass = (int) Math.round(fatFree * 0.05);
        analysis.bone = (int) Math.round(fatFree * 0.05 * 100);
        analysis.protein = (int) Math.round(fatFree * 0.2 * 100);
        analysis.visceral = (int) Math.round(Math.max(1, fatPercent / 3) * 100);
        analysis.metabolicAge = signal.age;
        analysis.curveA = signal.channelA;
        analysis.curveB = signal.channelB;
        analysis.curveC = signal.samplesA;
        analysis.curveD = signal.samplesB;
        analysis.curveE = new short[0];
        analysis.curveF = new short[0];
        return analysis;
    }
}
