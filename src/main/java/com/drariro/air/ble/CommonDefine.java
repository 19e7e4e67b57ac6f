package com.drariro.air.ble;

/** What the licence's category allows: bit 0 raw steps, bit 1 heart rate, bit 2 iBeacon messages. */
public class CommonDefine {
    public static final int CATEGORY_RAW = 1;
    public static final int CATEGORY_HR = 2;
    public static final int CATEGORY_MAJOR = 4;

    public static boolean isRawValue(int category) {
        return (category & CATEGORY_RAW) != 0;
    }

    public static boolean isHrValue(int category) {
        return (category & CATEGORY_HR) != 0;
    }

    public static boolean isMarjor(int category) {
        return (category & CATEGORY_MAJOR) != 0;
    }
}
