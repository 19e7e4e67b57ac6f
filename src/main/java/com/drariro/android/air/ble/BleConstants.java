package com.drariro.android.air.ble;

/**
 * Constants of the band's Bluetooth LE link: the ECG service's characteristics, the advertising
 * data type that carries the band's function flags, and the bits of those flags.
 */
public class BleConstants {

    public static final String ECG_SERVICE_UUID = "0000fec0-0000-1000-8000-00805f9b34fb";

    public static final String ECG_NOTIFY_UUID = "0000fec1-0000-1000-8000-00805f9b34fb";

    public static final String ECG_COMMAND_UUID = "0000fec2-0000-1000-8000-00805f9b34fb";

    public static final String ECG_TIME_SYNC_UUID = "0000fec3-0000-1000-8000-00805f9b34fb";

    /** Advertising data type of the manufacturer data, which holds the function flags. */
    public static final int ADV_DATA_KEY = 0xff;

    /** Function flag bit: the band asks for a confirmation press when it is bound. */
    public static final int FUN_FLAG_BIT = 0;

    /** Function flag bit: the band is unbound through the server. */
    public static final int FUN_FLAG_UNBIND = 1;

    /** Function flag bit: the band measures heart rate. */
    public static final int BleDeviceType = 2;
}
