package com.drariro.android.air.util;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.util.*;
public class DeviceStore {
    public DeviceStore(Context c) {}
    public static class HeartRateRecord { public int value, count; public String name; }
    public static class GlucoseRecord { public String time; public float value; }
    public static class BloodPressureRecord { public String date; public int sp, dp, hr; }
    public ArrayList<HashMap<String, String>> queryClubs(String s) { return new ArrayList<>(); }
    public void saveBloodPressureRecords(ArrayList<BloodPressureRecord> l) {}
    public SQLiteDatabase beginTransaction() { return null; }
    public void endTransaction(SQLiteDatabase d) {}
    public void setTransactionSuccessful(SQLiteDatabase d) {}
    public void saveStep(int a, int b, int c, int d, String e, String f) {}
    public String getDeviceAddress(String s) { return null; }
}
