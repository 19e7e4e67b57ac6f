/*
 * Pairs a scanned Bluetooth device with its signal strength; the constructor leaves deviceName
 * unset.
 */
package com.drariro.android.air;

import android.bluetooth.BluetoothDevice;

class ScannedDevice {
    public BluetoothDevice device;
    
    public int rssi;
    
    public String deviceName;
    
    public ScannedDevice(BluetoothDevice dev, int rssi)
    {
        this.device = dev;
        this.rssi = rssi;
    }
}
