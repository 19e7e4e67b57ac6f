// Stand-in for the vendor's SicBia result (the native bio-impedance algorithm cannot be had).
// Values in whole hundredths, as the mapper reads them.
package com.app.sicbiaalg;

public class SicBiaAnalysis {
    final SicBiaSignal signal;
    int bodyFat, muscle, water, bone, protein, visceral, metabolicAge, boneMass;
    short[] curveA, curveB, curveC, curveD, curveE, curveF;

    SicBiaAnalysis(SicBiaSignal signal) {
        this.signal = signal;
    }

    public int getAge() { return signal.age; }
    public int getHeight() { return signal.height; }
    public int getWeight() { return signal.weight; }
    public int getBodyFat() { return bodyFat; }
    public int getWaist() { return signal.waist; }
    public int getHip() { return signal.hip; }
    public int getNeck() { return signal.neck; }
    public int getThigh() { return signal.thigh; }
    public int getArm() { return signal.arm; }
    public int getCalf() { return signal.calf; }
    public int getMuscle() { return muscle; }
    public int getWater() { return water; }
    public int getBone() { return bone; }
    public int getProtein() { return protein; }
    public int getVisceral() { return visceral; }
    public int getMetabolicAge() { return metabolicAge; }
    public int getBoneMass() { return boneMass; }
    public int getHeartRate() { return signal.heartRate; }
    public int getSystolic() { return signal.systolic; }
    public int getDiastolic() { return signal.diastolic; }
    public int getRespRate() { return signal.respRate; }
    public int getSpo2() { return signal.spo2; }
    public int getSteps() { return signal.steps; }
    public int getActivity() { return signal.activity; }
    public int getStage() { return signal.stage; }
    public int getRhythm() { return signal.rhythm; }
    public int getMode() { return signal.mode; }
    public int getPhase() { return signal.phase; }
    public short[] getSamplesA() { return signal.samplesA; }
    public short[] getSamplesB() { return signal.samplesB; }
    public short[] getChannelA() { return signal.channelA; }
    public short[] getChannelB() { return signal.channelB; }
    public short[] getCurveA() { return curveA; }
    public short[] getCurveB() { return curveB; }
    public short[] getCurveC() { return curveC; }
    public short[] getCurveD() { return curveD; }
    public short[] getCurveE() { return curveE; }
    public short[] getCurveF() { return curveF; }
}
