/*
 * Holds one set of body readings as plain fields. They are filled through chained setters and read
 * back through getters. Each setter assigns one field and returns the same object, so a caller
 * such as SicBiaMeasurementMapper can build a full record in a single expression. No setter checks
 * or converts its argument: any scaling happens before the value arrives. Fields never set keep
 * Java's defaults of 0 for numbers and null for arrays.
 */
package com.app.sicbiaalg;

/**
 * There is no explicit constructor, so new BodyMeasurement() starts with every field at its
 * default. No rule ties one field to another, so any mix of set and unset fields is a valid state.
 */
public class BodyMeasurement {
    /**
     * Age and the sex code are ints stored exactly as given. The mapper divides height, weight,
     * bodyFat and the girth fields by 100.0 before setting them, so a source height of 17550
     * arrives here as 175.5.
     */
    private int age;
    private int sex;
    private double height;
    private double weight;
    private double bodyFat;
    private double waist;
    private double hip;
    private double neck;
    private double thigh;
    private double arm;
    private double calf;

    /**
     * The mapper divides muscle, bone, protein and visceral by 100.0 first, but passes
     * metabolicAge and boneMass through with no division.
     */
    private double muscle;
    private double water;
    private double bone;
    private double protein;
    private double visceral;
    private double metabolicAge;
    private double boneMass;
    /**
     * These ints and the ones from steps through phase are copied unchanged from the analysis with
     * no range checks, so any value the source gives is kept, zero or negative included.
     */
    private int heartRate;
    private int systolic;
    private int diastolic;
    private int respRate;
    private int spo2;

    private int steps;
    private int activity;
    private int stage;
    private int rhythm;
    private int mode;
    private int phase;

    /**
     * Arrays are held by reference: setters store the caller's array and getters return that same
     * array, so writing into a returned array changes what later getters see. All but curveF
     * arrive divided by 100. curveF is divided by 10^0, which is 1, so its values keep their
     * source magnitude.
     */
    private double[] samplesA;
    private double[] samplesB;
    private double[] channelA;
    private double[] channelB;
    private double[] curveA;
    private double[] curveB;
    private double[] curveC;
    private double[] curveD;
    private double[] curveE;
    private double[] curveF;

    public int getRespRate() {
        return respRate;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public double getVisceral() {
        return visceral;
    }

    public double getMetabolicAge() {
        return metabolicAge;
    }

    public double getMuscle() {
        return muscle;
    }

    public double getBoneMass() {
        return boneMass;
    }

    public double getNeck() {
        return neck;
    }

    public double getThigh() {
        return thigh;
    }

    public double[] getCurveB() {
        return curveB;
    }

    public double[] getCurveC() {
        return curveC;
    }

    public double getCalf() {
        return calf;
    }

    public double[] getCurveE() {
        return curveE;
    }

    public double getBone() {
        return bone;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Returning this lets calls chain. The order of chained setters does not matter because each
     * writes a separate field, and calling one twice keeps only the last value.
     */
    public BodyMeasurement setWeight(double weight) {
        this.weight = weight;
        return this;
    }

    public BodyMeasurement setSex(int sex) {
        this.sex = sex;
        return this;
    }

    /**
     * Null is accepted and makes getChannelA return null afterwards.
     */
    public BodyMeasurement setChannelA(double[] channelA) {
        this.channelA = channelA;
        return this;
    }

    public int getSex() {
        return sex;
    }

    public BodyMeasurement setHip(double hip) {
        this.hip = hip;
        return this;
    }

    public BodyMeasurement setPhase(int phase) {
        this.phase = phase;
        return this;
    }

    public BodyMeasurement setSamplesA(double[] samplesA) {
        this.samplesA = samplesA;
        return this;
    }

    public double getHeight() {
        return height;
    }

    public BodyMeasurement setHeight(double height) {
        this.height = height;
        return this;
    }

    public BodyMeasurement setAge(int age) {
        this.age = age;
        return this;
    }

    public BodyMeasurement setCurveA(double[] curveA) {
        this.curveA = curveA;
        return this;
    }

    public double getWater() {
        return water;
    }

    /**
     * The mapper calls this with the water reading undivided, unlike neighbouring fields such as
     * muscle that it divides by 100.0.
     */
    public BodyMeasurement setWater(double water) {
        this.water = water;
        return this;
    }

    public BodyMeasurement setSystolic(int systolic) {
        this.systolic = systolic;
        return this;
    }

    public BodyMeasurement setSamplesB(double[] samplesB) {
        this.samplesB = samplesB;
        return this;
    }

    public double getBodyFat() {
        return bodyFat;
    }

    public BodyMeasurement setArm(double arm) {
        this.arm = arm;
        return this;
    }

    public BodyMeasurement setCurveF(double[] curveF) {
        this.curveF = curveF;
        return this;
    }

    public BodyMeasurement setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public double getWaist() {
        return waist;
    }

    public BodyMeasurement setWaist(double waist) {
        this.waist = waist;
        return this;
    }

    public BodyMeasurement setSpo2(int spo2) {
        this.spo2 = spo2;
        return this;
    }

    public BodyMeasurement setCurveD(double[] curveD) {
        this.curveD = curveD;
        return this;
    }

    public double getHip() {
        return hip;
    }

    public BodyMeasurement setProtein(double protein) {
        this.protein = protein;
        return this;
    }

    public BodyMeasurement setDiastolic(int diastolic) {
        this.diastolic = diastolic;
        return this;
    }

    public BodyMeasurement setChannelB(double[] channelB) {
        this.channelB = channelB;
        return this;
    }

    public BodyMeasurement setBodyFat(double bodyFat) {
        this.bodyFat = bodyFat;
        return this;
    }

    public BodyMeasurement setSteps(int steps) {
        this.steps = steps;
        return this;
    }

    public BodyMeasurement setCurveB(double[] curveB) {
        this.curveB = curveB;
        return this;
    }

    /**
     * Returns the stored array itself, or null if setChannelA was never called.
     */
    public double[] getChannelA() {
        return channelA;
    }

    public BodyMeasurement setVisceral(double visceral) {
        this.visceral = visceral;
        return this;
    }

    public BodyMeasurement setStage(int stage) {
        this.stage = stage;
        return this;
    }

    public BodyMeasurement setCurveC(double[] curveC) {
        this.curveC = curveC;
        return this;
    }

    public double[] getSamplesA() {
        return samplesA;
    }

    public BodyMeasurement setMetabolicAge(double metabolicAge) {
        this.metabolicAge = metabolicAge;
        return this;
    }

    public BodyMeasurement setActivity(int activity) {
        this.activity = activity;
        return this;
    }

    public BodyMeasurement setCurveE(double[] curveE) {
        this.curveE = curveE;
        return this;
    }

    public double[] getCurveA() {
        return curveA;
    }

    public BodyMeasurement setMuscle(double muscle) {
        this.muscle = muscle;
        return this;
    }

    public BodyMeasurement setRhythm(int rhythm) {
        this.rhythm = rhythm;
        return this;
    }

    public double[] getSamplesB() {
        return samplesB;
    }

    public BodyMeasurement setBoneMass(double boneMass) {
        this.boneMass = boneMass;
        return this;
    }

    public BodyMeasurement setRespRate(int respRate) {
        this.respRate = respRate;
        return this;
    }

    public double[] getCurveF() {
        return curveF;
    }

    public int getPhase() {
        return phase;
    }

    public BodyMeasurement setNeck(double neck) {
        this.neck = neck;
        return this;
    }

    public BodyMeasurement setHeartRate(int heartRate) {
        this.heartRate = heartRate;
        return this;
    }

    public BodyMeasurement setThigh(double thigh) {
        this.thigh = thigh;
        return this;
    }

    public double[] getCurveD() {
        return curveD;
    }

    public double[] getChannelB() {
        return channelB;
    }

    public BodyMeasurement setCalf(double calf) {
        this.calf = calf;
        return this;
    }

    public int getAge() {
        return age;
    }

    public BodyMeasurement setBone(double bone) {
        this.bone = bone;
        return this;
    }

    public double getProtein() {
        return protein;
    }

    public double getArm() {
        return arm;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getMode() {
        return mode;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public int getSteps() {
        return steps;
    }

    public int getStage() {
        return stage;
    }

    public int getActivity() {
        return activity;
    }

    public int getRhythm() {
        return rhythm;
    }
}
