package com.drariro.air.ble;

/** One hour of step detail; the native parser fills the fields. */
public class DetailSpData {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int[] step;
}
