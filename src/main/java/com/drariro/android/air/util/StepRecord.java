package com.drariro.android.air.util;

/** A day's step totals waiting for upload (DeviceStore.getStepRecords). */
public class StepRecord {
    public int id, step, calorie, distance;
    public String time;
}
