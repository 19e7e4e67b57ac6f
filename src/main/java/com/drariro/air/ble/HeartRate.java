package com.drariro.air.ble;

/** Heart-rate record from the band: its time, date and raw values (one byte each). */
public class HeartRate {
    public int time;
    public int month;
    public int day;
    public byte[] raw;

    public HeartRate(int time, int month, int day, byte[] raw) {
        this.time = time;
        this.month = month;
        this.day = day;
        this.raw = raw;
    }
}
