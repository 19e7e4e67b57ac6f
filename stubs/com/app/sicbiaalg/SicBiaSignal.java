// Stand-in for the vendor's SicBia input (the native bio-impedance algorithm cannot be had):
// what the scale measured, as whole hundredths where the analysis reports decimals.
package com.app.sicbiaalg;

public class SicBiaSignal {
    public int age, height, weight, waist, hip, neck, thigh, arm, calf;
    public int heartRate, systolic, diastolic, respRate, spo2, steps, activity, stage, rhythm, mode, phase;
    /** Impedance in ohms. */
    public int impedance;
    public short[] samplesA = new short[0], samplesB = new short[0];
    public short[] channelA = new short[0], channelB = new short[0];
}
