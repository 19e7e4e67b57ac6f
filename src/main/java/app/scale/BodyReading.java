/*
 * Mutable holder for one decoded scale reading (a sex code, age, weight and impedance), filled by
 * FrameParser.parseFrame through the four-argument constructor.
 */
package app.scale;

public class BodyReading {
    public static final int MODE_ONE = 1;
    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_EIGHT = 8;
    public static final int CODE_NINE = 9;
    /**
     * With the no-argument constructor, these start as sex 0, age 8, impedance 0 and weight 0
     * until a setter runs.
     */
    private int sex = 0, age = 8, impedance;
    private float weight;
    public BodyReading() {
    }
    public void setWeight(float weight) {
        this.weight = weight;
    }
    public int getAge() {
        return age;
    }
    public int getSex() {
        return sex;
    }
    public float getWeight() {
        return weight;
    }
    public int getImpedance() {
        return impedance;
    }
    public void setAge(int age) {
        this.age = age;
    }
    public void setSex(int sex) {
        this.sex = sex;
    }
    public void setImpedance(int impedance) {
        this.impedance = impedance;
    }
    /**
     * Values are stored unchecked, so an age of 2 or any sex code decoded from a frame passes
     * straight through.
     */
    public BodyReading(int sex, int age, float weight, int impedance) {
        this.sex = sex;
        this.age = age;
        this.weight = weight;
        this.impedance = impedance;
    }
}
