package com.drariro.android.air.util;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a Bluetooth LE scan, with its signal strength and advertising record.
 */
public class BleDeviceInfo {

    public BluetoothDevice device;

    public int rssi;

    private byte[] scanRecord;

    public BleDeviceInfo(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
