package com.drariro.android.air.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drariro.air.ble.HeartRate;
import com.drariro.android.air.ble.HexUtil;
import com.drariro.android.air.gps.GPSEntity;
import com.drariro.android.air.gps.GpsTimestamp;
import com.drariro.android.air.gps.TrackPoint;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The records of the signed-in user in lovefit.db (see LovefitDatabaseHelper): bound devices
 * and home panels, profile and targets, steps, sleep, heart rate, weight, blood pressure,
 * glucose, SpO2, temperature, ECG, GPS runs, events, emoji sign-ins and challenges.
 * <p>
 * Row formats that the band side writes and this class reads: a heart-rate row (tb_hr_new) is one
 * reading, its date "yyyy-MM-dd HH:mm:ss" and its value the beats per minute; a raw step row
 * (stepraw) holds 20-minute step counts, two bytes each, high byte first, for its hour (three
 * counts) or, with hour 24, for the whole day (72 counts). Glucose and SpO2 rows are dated in
 * epoch milliseconds, blood pressure, weight and temperature rows in "yyyy-MM-dd HH:mm:ss".
 */
public class DeviceStore {

    /** The signed-in user, as the settings table holds it; -1 when nobody is signed in. */
    public int uid;

    public final Context context;

    private final LovefitDatabaseHelper helper;

    public DeviceStore(Context context) {
        this.context = context;
        helper = LovefitDatabaseHelper.getInstance(context);
        String id = queryString("select keyvalue from lovefit_settings where keyname='userid'");
        uid = id == null || id.isEmpty() ? -1 : Integer.parseInt(id);
    }

    public static class HeartRateRecord {
        public int id;
        /** The sum of the readings in the slot; the mean is value / count. */
        public float value;
        public int count;
        public long time;
    }

    public static class SleepRecord {
        public int id;
        public String date, startTime, endTime, wake, deep, light, score;
        public byte[] blob;
    }

    public static class GlucoseRecord {
        public long time;
        public float value;
        public int uploaded;
    }

    public static class BloodPressureRecord {
        public String date;
        public int systolic, diastolic, heartRate;
    }

    /** One SpO2 measuring session's result. */
    public static class SessionRecord {
        public int spo2, hr;
        public long time;
    }

    public static class TemperatureRecord {
        /** Hundredths of a degree. */
        public int value;
        public String battery;
    }

    public static class EventItem {
        public int id, userId, status;
        public long time;
        public String title, content, type, data, url;
    }

    public static class ChallengeRecord {
        public String challengeId, title, content, type, example, template, imageUrl, localPath, date;
        public boolean finished, uploaded;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private String[] args(Object... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = String.valueOf(values[i]);
        }
        return out;
    }

    private String queryString(String sql, Object... values) {
        Cursor c = db().rawQuery(sql, args(values));
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private HashMap<String, String> row(Cursor c) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < c.getColumnCount(); i++) {
            if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT && c.getDouble(i) == Math.rint(c.getDouble(i))) {
                map.put(c.getColumnName(i), "" + (long) c.getDouble(i));
            } else if (c.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                map.put(c.getColumnName(i), c.getString(i));
            }
        }
        return map;
    }

    private ArrayList<HashMap<String, String>> rows(String sql, Object... values) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args(values));
        while (c.moveToNext()) {
            list.add(row(c));
        }
        c.close();
        return list;
    }

    private HashMap<String, String> first(String sql, Object... values) {
        ArrayList<HashMap<String, String>> list = rows(sql, values);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Updates the user's rows that match, or inserts the values when none does. */
    private void upsert(String table, ContentValues values, String where, Object... whereArgs) {
        values.put("uid", uid);
        if (db().update(table, values, "uid=? and " + where, args(prepend(uid, whereArgs))) < 1) {
            db().insert(table, null, values);
        }
    }

    private Object[] prepend(Object first, Object[] rest) {
        Object[] out = new Object[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    /** Rows of a table dated from..to (yyyy-MM-dd, both included), the last limit of them (-1: all), oldest first. */
    private Cursor queryRange(String table, String columns, String dateExpr, String from, String to, int limit) {
        return db().rawQuery("select * from (select " + columns + " from " + table + " where uid=? and "
                + dateExpr + " between ? and ? order by date desc limit " + limit + ") order by date asc",
                args(uid, from, to));
    }

    // ---- transactions

    public SQLiteDatabase beginTransaction() {
        SQLiteDatabase db = db();
        db.beginTransaction();
        return db;
    }

    public void setTransactionSuccessful(SQLiteDatabase db) {
        db.setTransactionSuccessful();
    }

    public void endTransaction(SQLiteDatabase db) {
        db.endTransaction();
    }

    // ---- bound devices and home panels (devices_mulit: key = panel, did = device, subkey = kind)

    public void saveDevice(String did, String key, int subkey) {
        ContentValues v = new ContentValues();
        v.put("did", did);
        v.put("key", key);
        v.put("subkey", "" + subkey);
        upsert("devices_mulit", v, "key=?", key);
    }

    /** The bound devices, one map (key, did, subkey) each, in panel-key order. */
    public ArrayList<HashMap<String, String>> getBoundDevices() {
        return rows("select key, did, subkey from devices_mulit where uid=? order by key", uid);
    }

    public HashMap<String, String> getPanel(String key) {
        return first("select key, did, subkey from devices_mulit where uid=? and key=?", uid, key);
    }

    /** The device bound to the panel, or "" when none is. */
    public String getDeviceAddress(String key) {
        String did = queryString("select did from devices_mulit where uid=? and key=?", uid, key);
        return did == null ? "" : did;
    }

    /** The panel's device kind, or -1 when the panel has none. */
    public int getHomePanelValue(String key) {
        HashMap<String, String> panel = getPanel(key);
        try {
            return Integer.parseInt(panel.get("subkey"));
        } catch (Exception e) {
            return -1;
        }
    }

    public void deleteDevice(String key) {
        db().delete("devices_mulit", "uid=? and key=?", args(uid, key));
    }

    /** The account's device as the server lists it (deviceinfo). */
    public void saveDevice(int deviceType, int weightType, String did, String wid) {
        ContentValues v = new ContentValues();
        v.put("devicetype", deviceType);
        v.put("weighttype", weightType);
        v.put("did", did);
        v.put("wid", wid);
        upsert("deviceinfo", v, "1=1");
    }

    /** The kind of step source: 2 is the phone's own step counter. */
    public int getStepMode() {
        String mode = queryString("select devicetype from deviceinfo where uid=?", uid);
        return mode == null ? 0 : Integer.parseInt(mode);
    }

    public void setStepMode(int mode) {
        ContentValues v = new ContentValues();
        v.put("devicetype", mode);
        upsert("deviceinfo", v, "1=1");
    }

    // ---- profile and targets

    public void saveUserInfo(int userId, String email, int isMember, int sex, int height, int weight,
            String lovefitId, String phone, String mobile, String birth, String username) {
        uid = userId;
        ContentValues v = new ContentValues();
        v.put("email", email);
        v.put("ismember", isMember);
        v.put("sex", sex);
        v.put("height", height);
        v.put("weight", weight);
        v.put("lovefit_id", lovefitId);
        v.put("contact", mobile == null || mobile.isEmpty() ? phone : mobile);
        v.put("birth", birth);
        v.put("username", username);
        upsert("userprofile", v, "1=1");
    }

    private void setProfileValue(String column, String value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        upsert("userprofile", v, "1=1");
    }

    public void setNickname(String nickname) {
        setProfileValue("nickname", nickname);
    }

    public void setSex(int sex) {
        setProfileValue("sex", "" + sex);
    }

    public void setHeight(String height) {
        setProfileValue("height", height);
    }

    public void setWeight(String weight) {
        setProfileValue("weight", weight);
    }

    public void setBirthday(String birth) {
        setProfileValue("birth", birth);
    }

    public void saveTarget(int appMode, double weightBefore, double weightEnd, int stepGoal, int sleepMode,
            int weightMode, int bmiMode) {
        ContentValues v = new ContentValues();
        v.put("appmode", appMode);
        v.put("bweight", weightBefore);
        v.put("eweight", weightEnd);
        v.put("stepgoal", stepGoal);
        v.put("sleepmode", sleepMode);
        v.put("weightmode", weightMode);
        v.put("bmimode", bmiMode);
        upsert("usertarget", v, "1=1");
    }

    public void setStepTarget(int steps) {
        ContentValues v = new ContentValues();
        v.put("stepgoal", steps);
        upsert("usertarget", v, "1=1");
    }

    /** The user's profile with the step goal ("stepgoal"), or null when none is stored. */
    public HashMap<String, String> getProfile() {
        return first("select p.*, t.stepgoal from userprofile p left join usertarget t on t.uid=p.uid where p.uid=?",
                uid);
    }

    // ---- steps

    /** Stores a day's totals (date yyyy-MM-dd), replacing what the day had. */
    public void saveStep(int step, int distance, int calorie, int type, String date, String updateTime) {
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("step", step);
        v.put("distance", distance);
        v.put("calorie", calorie);
        v.put("type", type);
        v.put("upload", 0);
        v.put("updatetime", updateTime);
        upsert("step", v, "date=?", date);
    }

    /** The day's steps, distance and calories, or null. */
    public Object[] getDaySteps(String date) {
        Cursor c = db().rawQuery("select step, distance, calorie from step where uid=? and date=?", args(uid, date));
        try {
            return c.moveToFirst() ? new Object[] {c.getInt(0), c.getInt(1), c.getInt(2)} : null;
        } finally {
            c.close();
        }
    }

    public Cursor queryStepRange(String from, String to) {
        return queryRange("step", "date, step, distance, calorie", "date", from, to, -1);
    }

    public List<StepRecord> getStepRecords() {
        ArrayList<StepRecord> list = new ArrayList<>();
        Cursor c = db().rawQuery("select _id, step, calorie, distance, date from step where uid=? and upload=0",
                args(uid));
        while (c.moveToNext()) {
            StepRecord r = new StepRecord();
            r.id = c.getInt(0);
            r.step = c.getInt(1);
            r.calorie = c.getInt(2);
            r.distance = c.getInt(3);
            r.time = c.getString(4);
            list.add(r);
        }
        c.close();
        return list;
    }

    public void markStepUploaded(int id) {
        ContentValues v = new ContentValues();
        v.put("upload", 1);
        db().update("step", v, "_id=?", args(id));
    }

    /** An hour of 20-minute step counts from the band, put into its day's row (hour 24), which is sent again. */
    public void saveRawSteps(String date, int hour, int[] counts) {
        byte[] data = new byte[144];
        Cursor c = db().rawQuery("select data from stepraw where uid=? and date=? and hour=24", args(uid, date));
        if (c.moveToFirst() && c.getBlob(0) != null && c.getBlob(0).length == data.length) {
            data = c.getBlob(0);
        }
        c.close();
        for (int i = 0; i < counts.length && hour * 3 + i < 72; i++) {
            data[(hour * 3 + i) * 2] = (byte) (counts[i] >> 8);
            data[(hour * 3 + i) * 2 + 1] = (byte) counts[i];
        }
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("hour", 24);
        v.put("data", data);
        v.put("upload", 0);
        upsert("stepraw", v, "date=? and hour=24", date);
    }

    /** The day's steps in 72 segments of 20 minutes. */
    public int[] getDayStepSegments(String date) {
        int[] segments = new int[72];
        Cursor c = db().rawQuery("select hour, data from stepraw where uid=? and date=?", args(uid, date));
        while (c.moveToNext()) {
            int first = c.getInt(0) == 24 ? 0 : c.getInt(0) * 3;
            byte[] data = c.getBlob(1);
            for (int i = 0; data != null && i + 1 < data.length && first + i / 2 < 72; i += 2) {
                segments[first + i / 2] = HexUtil.bytesToInt(data, i);
            }
        }
        c.close();
        return segments;
    }

    /** The oldest raw step row up to the date that is not uploaded yet, or null. */
    public RawDataRecord getRawDataRecord(String date) {
        Cursor c = db().rawQuery("select date, data from stepraw where uid=? and upload=0 and date<=? "
                + "order by date limit 1", args(uid, date));
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            RawDataRecord r = new RawDataRecord();
            r.time = c.getString(0);
            r.blob = HexUtil.toHexString(c.getBlob(1));
            return r;
        } finally {
            c.close();
        }
    }

    public void markRawDataUploaded(String date) {
        ContentValues v = new ContentValues();
        v.put("upload", 1);
        db().update("stepraw", v, "uid=? and date=?", args(uid, date));
    }

    // ---- raw temperature blobs (temperature.msg), uploaded and then cleared

    public byte[] getRawDataBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Cursor c = db().rawQuery("select msg from temperature where uid=? order by _id", args(uid));
        while (c.moveToNext()) {
            byte[] b = c.getBlob(0);
            if (b != null) {
                out.write(b, 0, b.length);
            }
        }
        c.close();
        return out.toByteArray();
    }

    public void clearRawData() {
        db().delete("temperature", "uid=?", args(uid));
    }

    // ---- sleep (sleep0226)

    /** A night that came from the server, its blob as hex strings, so it is not sent again. */
    public void saveSleepData(String date, String start, String end, String wake, String light, String deep,
            String score, String total, String[] hexBytes) {
        byte[] data = new byte[hexBytes.length];
        for (int i = 0; i < hexBytes.length; i++) {
            data[i] = (byte) Integer.parseInt(hexBytes[i], 16);
        }
        saveSleepData(date, start, end, wake, light, deep, score, total, data, true);
    }

    /** uploaded: false for a night read from the band, which DataUploadThread then sends. */
    public void saveSleepData(String date, String start, String end, String wake, String light, String deep,
            String score, String total, byte[] data, boolean uploaded) {
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("begin", start);
        v.put("end", end);
        v.put("active", wake);
        v.put("light", light);
        v.put("deep", deep);
        v.put("bounds", score);
        v.put("count", total);
        v.put("data", data);
        v.put("isupload", uploaded ? "1" : "0");
        upsert("sleep0226", v, "date=?", date);
    }

    /** The night's sleep blob, or null. */
    public byte[] getSleepData(String date) {
        Cursor c = db().rawQuery("select data from sleep0226 where uid=? and date=?", args(uid, date));
        try {
            return c.moveToFirst() ? c.getBlob(0) : null;
        } finally {
            c.close();
        }
    }

    public List<SleepRecord> getSleepRecords() {
        ArrayList<SleepRecord> list = new ArrayList<>();
        Cursor c = db().rawQuery("select _id, date, data, begin, end, active, deep, light, bounds from sleep0226 "
                + "where uid=? and (isupload is null or isupload<>'1')", args(uid));
        while (c.moveToNext()) {
            SleepRecord r = new SleepRecord();
            r.id = c.getInt(0);
            r.date = c.getString(1);
            r.blob = c.getBlob(2);
            r.startTime = c.getString(3);
            r.endTime = c.getString(4);
            r.wake = c.getString(5);
            r.deep = c.getString(6);
            r.light = c.getString(7);
            r.score = c.getString(8);
            list.add(r);
        }
        c.close();
        return list;
    }

    public void markSleepUploaded(int id) {
        ContentValues v = new ContentValues();
        v.put("isupload", "1");
        db().update("sleep0226", v, "_id=?", args(id));
    }

    // ---- heart rate (tb_hr_new)

    private long parseTime(String time) {
        try {
            return new SimpleDateFormat(DateUtil.TIME_FORMAT, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private HeartRateRecord heartRate(Cursor c) {
        HeartRateRecord r = new HeartRateRecord();
        r.id = c.getInt(0);
        r.value = c.getInt(1);
        r.count = 1;
        r.time = parseTime(c.getString(2));
        return r;
    }

    /** The day's readings summed into 480 slots of 3 minutes, by slot. */
    public HashMap<Integer, HeartRateRecord> getHeartRateMap(String date) {
        HashMap<Integer, HeartRateRecord> map = new HashMap<>();
        Cursor c = db().rawQuery("select _id, value, date from tb_hr_new where uid=? and substr(date,1,10)=?",
                args(uid, date));
        while (c.moveToNext()) {
            HeartRateRecord r = heartRate(c);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(r.time);
            int slot = (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) / 3;
            HeartRateRecord sum = map.get(slot);
            if (sum == null) {
                map.put(slot, r);
            } else {
                sum.value += r.value;
                sum.count++;
            }
        }
        c.close();
        return map;
    }

    /** The day's mean heart rate in 288 slots of 5 minutes, 0 where there is none. */
    public int[] getHeartRateDetail(String date) {
        int[] detail = new int[288];
        HashMap<Integer, HeartRateRecord> map = getHeartRateMap(date);
        int[] counts = new int[288];
        for (Integer slot : map.keySet()) {
            detail[slot * 3 / 5] += map.get(slot).value;
            counts[slot * 3 / 5] += map.get(slot).count;
        }
        for (int i = 0; i < detail.length; i++) {
            detail[i] = counts[i] == 0 ? 0 : detail[i] / counts[i];
        }
        return detail;
    }

    public HeartRateRecord getLatestHeartRate() {
        Cursor c = db().rawQuery("select _id, value, date from tb_hr_new where uid=? order by date desc limit 1",
                args(uid));
        try {
            return c.moveToFirst() ? heartRate(c) : null;
        } finally {
            c.close();
        }
    }

    public List<HeartRateRecord> getHeartRateRecords() {
        ArrayList<HeartRateRecord> list = new ArrayList<>();
        Cursor c = db().rawQuery("select _id, value, date from tb_hr_new where uid=? and (isupload is null or "
                + "isupload=0)", args(uid));
        while (c.moveToNext()) {
            list.add(heartRate(c));
        }
        c.close();
        return list;
    }

    /**
     * The band's heart-rate records, each reading kept unsent: a record of one reading is at its
     * time in epoch seconds; a day's record (time the year, then month and day, as the band sends
     * dates) has its readings spread evenly over the day. A reading of 0 is none.
     */
    public void saveHeartRates(List<HeartRate> records) {
        for (HeartRate r : records) {
            Calendar c = Calendar.getInstance();
            for (int i = 0; i < r.raw.length; i++) {
                if (r.raw.length == 1) {
                    c.setTimeInMillis(r.time * 1000L);
                } else {
                    c.set(r.time, r.month - 1, r.day, 0, i * 24 * 60 / r.raw.length, 0);
                }
                if (r.raw[i] != 0) {
                    ContentValues v = new ContentValues();
                    v.put("uid", uid);
                    v.put("date", DateUtil.format(c.getTimeInMillis()));
                    v.put("value", r.raw[i] & 0xff);
                    v.put("isupload", 0);
                    db().insert("tb_hr_new", null, v);
                }
            }
        }
    }

    /** Clears the list of readings waiting for upload; the readings stay for the charts. */
    public void clearHeartRateRecords() {
        ContentValues v = new ContentValues();
        v.put("isupload", 1);
        db().update("tb_hr_new", v, "uid=?", args(uid));
    }

    // ---- weight (weight_fat, values in tenths)

    public void saveWeightRecord(int weight, int bmi, int fat, int water, int muscle, int bone, int fatOrgans,
            int calories, String time) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("date", time);
        v.put("weight", weight);
        v.put("bmi", bmi);
        v.put("fat", fat);
        v.put("water", water);
        v.put("muscle", muscle);
        v.put("bone", bone);
        v.put("fatorgans", fatOrgans);
        v.put("calories", calories);
        v.put("isupload", 0);
        db().insert("weight_fat", null, v);
    }

    public HashMap<String, String> getLatestWeight() {
        return first("select * from weight_fat where uid=? order by date desc limit 1", uid);
    }

    public Cursor queryWeight(String from, String to, int limit) {
        return queryRange("weight_fat", "date, weight, bmi, fat, water, muscle, bone", "substr(date,1,10)", from, to,
                limit);
    }

    // ---- transit card trades read from the band (nfc_card_recs: time, value = amount, type 2 = top-up)

    public void saveTrade(String time, String value, String type, String cardNo) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("time", time);
        v.put("value", value);
        v.put("type", type);
        v.put("cardno", cardNo);
        v.put("upload", 0);
        db().insert("nfc_card_recs", null, v);
    }

    /** The card's trades, newest first: rows with time, value and type. */
    public ArrayList<HashMap<String, String>> getTrades(String cardNo) {
        return rows("select time, value, type from nfc_card_recs where uid=? and cardno=? order by time desc", uid,
                cardNo);
    }

    // ---- blood pressure (bp_mil)

    public void saveBloodPressureRecords(ArrayList<BloodPressureRecord> records) {
        for (BloodPressureRecord r : records) {
            ContentValues v = new ContentValues();
            v.put("date", r.date);
            v.put("sp", r.systolic);
            v.put("dp", r.diastolic);
            v.put("hr", r.heartRate);
            upsert("bp_mil", v, "date=?", r.date);
        }
    }

    public BloodPressureRecord getLatestBloodPressure() {
        HashMap<String, String> row = first("select * from bp_mil where uid=? order by date desc limit 1", uid);
        if (row == null) {
            return null;
        }
        BloodPressureRecord r = new BloodPressureRecord();
        r.date = row.get("date");
        r.systolic = Integer.parseInt(row.get("sp"));
        r.diastolic = Integer.parseInt(row.get("dp"));
        r.heartRate = Integer.parseInt(row.get("hr"));
        return r;
    }

    public Cursor queryBloodPressure(String from, String to, int limit) {
        return queryRange("bp_mil", "date, sp, dp, hr", "substr(date,1,10)", from, to, limit);
    }

    // ---- glucose (bs_mil) and SpO2 (spo2_mil), dated in epoch milliseconds

    private static final String MS_TO_DAY = "date(cast(date as integer)/1000,'unixepoch','localtime')";

    public void saveGlucose(GlucoseRecord record) {
        ContentValues v = new ContentValues();
        v.put("date", "" + record.time);
        v.put("bs", "" + record.value);
        v.put("isupload", record.uploaded);
        upsert("bs_mil", v, "date=?", record.time);
    }

    public GlucoseRecord getLatestGlucose() {
        HashMap<String, String> row = first("select * from bs_mil where uid=? order by cast(date as integer) desc "
                + "limit 1", uid);
        if (row == null) {
            return null;
        }
        GlucoseRecord r = new GlucoseRecord();
        r.time = Long.parseLong(row.get("date"));
        r.value = Float.parseFloat(row.get("bs"));
        r.uploaded = Integer.parseInt(row.get("isupload"));
        return r;
    }

    public Cursor queryBloodSugar(String from, String to, int limit) {
        return queryRange("bs_mil", "date, bs", MS_TO_DAY, from, to, limit);
    }

    public void saveSpo2(int spo2, int hr, long time) {
        ContentValues v = new ContentValues();
        v.put("date", "" + time);
        v.put("sp02", spo2);
        v.put("hr", hr);
        v.put("isupload", 0);
        upsert("spo2_mil", v, "date=?", time);
    }

    public SessionRecord getLatestSpo2() {
        HashMap<String, String> row = first("select * from spo2_mil where uid=? order by cast(date as integer) desc "
                + "limit 1", uid);
        if (row == null) {
            return null;
        }
        SessionRecord r = new SessionRecord();
        r.spo2 = Integer.parseInt(row.get("sp02"));
        r.hr = Integer.parseInt(row.get("hr"));
        r.time = Long.parseLong(row.get("date"));
        return r;
    }

    public Cursor queryBloodOxygen(String from, String to, int limit) {
        return queryRange("spo2_mil", "date, sp02, hr", MS_TO_DAY, from, to, limit);
    }

    // ---- temperature (tempe_points, hundredths of a degree)

    public TemperatureRecord getLatestTemperature() {
        HashMap<String, String> row = first("select * from tempe_points where uid=? order by date desc, time desc "
                + "limit 1", uid);
        if (row == null) {
            return null;
        }
        TemperatureRecord r = new TemperatureRecord();
        r.value = Integer.parseInt(row.get("data"));
        r.battery = row.get("batt");
        return r;
    }

    public void saveTemperature(String date, String time, int data, int battery) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("date", date);
        v.put("time", time);
        v.put("data", data);
        v.put("batt", battery);
        v.put("upload", 0);
        db().insert("tempe_points", null, v);
    }

    /** The day's last limit readings (-1: all), oldest first. */
    public Cursor queryTemperature(String date, int limit) {
        return queryRange("tempe_points", "date, time, data, batt", "substr(date,1,10)", date, date, limit);
    }

    // ---- ECG (ecg_mil)

    public void saveEcgData(String date, long startTime, float rate, ArrayList<Byte> samples) {
        byte[] data = new byte[samples.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = samples.get(i);
        }
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("date", date);
        v.put("time", "" + startTime);
        v.put("data", data);
        v.put("upload", 0);
        db().insert("ecg_mil", null, v);
    }

    /** A recording kept as a file: its path, and its start in epoch seconds. */
    public void addEcgRecord(String path, int startSeconds) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("date", DateUtil.format(startSeconds * 1000L).substring(0, 10));
        v.put("time", "" + startSeconds);
        v.put("data", path);
        v.put("upload", 0);
        db().insert("ecg_mil", null, v);
    }

    // ---- daily band summary (airrecorder, airupcheck)

    public boolean needsDailySummary(String date) {
        return queryString("select status from airupcheck where uid=? and date=? and status='1'", uid, date) == null;
    }

    /** Days whose summary upload failed, to be sent again. */
    public ArrayList<String> getPendingDeviceAddresses() {
        ArrayList<String> list = new ArrayList<>();
        for (HashMap<String, String> r : rows("select date from airupcheck where uid=? and status='0'", uid)) {
            list.add(r.get("date"));
        }
        return list;
    }

    public void updateUploadStatus(String date, String status) {
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("status", status);
        upsert("airupcheck", v, "date=?", date);
    }

    /** The band's record of the day, with its address also under "did", or null. */
    public HashMap<String, String> getDeviceInfo(String date) {
        return first("select *, address as did from airrecorder where uid=? and date=?", uid, date);
    }

    public String getAlertStatus(String date) {
        return queryString("select losttimes from airrecorder where uid=? and date=?", uid, date);
    }

    public String getBleStatus(String date) {
        return queryString("select serviceoncreate from airrecorder where uid=? and date=?", uid, date);
    }

    // ---- GPS runs (track, points, gps_step; gpsupload holds the upload state)

    public void saveGpsEntity(GPSEntity e) {
        ContentValues v = new ContentValues();
        v.put("_id", e.getId());
        if (!TextUtils.isEmpty(e.time)) {
            v.put("date", e.time);
        }
        v.put("step", e.steps);
        v.put("calorie", e.calorie);
        v.put("distance", e.distance);
        v.put("duration", e.durance);
        v.put("points", "" + e.points);
        upsert("track", v, "_id=?", e.getId());
        updateRunState(e.getId(), e.isUpload ? 1 : 0);
    }

    /** Stores a finished run with its step counts. */
    public void saveRun(int runId, GPSEntity e, List<GpsTimestamp> steps) {
        e.setId(runId);
        saveGpsEntity(e);
        db().delete("gps_step", "uid=? and tid=cast(? as integer)", args(uid, runId));
        SimpleDateFormat format = new SimpleDateFormat(DateUtil.TIME_FORMAT, Locale.US);
        for (int i = 0; steps != null && i < steps.size(); i++) {
            ContentValues v = new ContentValues();
            v.put("uid", uid);
            v.put("tid", runId);
            v.put("time", format.format(steps.get(i).time));
            v.put("data", "" + steps.get(i).value);
            db().insert("gps_step", null, v);
        }
    }

    public void updateRunState(int runId, int uploaded) {
        ContentValues v = new ContentValues();
        v.put("iid", runId);
        v.put("isupload", uploaded);
        upsert("gpsupload", v, "iid=?", runId);
    }

    private static final String RUNS = "select t._id, t.date, t.step, t.calorie, t.distance, t.duration, t.points, "
            + "u.isupload, exists(select 1 from points p where p.tid=t._id) from track t left join gpsupload u "
            + "on u.iid=t._id and u.uid=t.uid where t.uid=? ";

    private ArrayList<GPSEntity> runs(String sql, Object... values) {
        ArrayList<GPSEntity> list = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args(values));
        while (c.moveToNext()) {
            GPSEntity e = new GPSEntity();
            e.setId(c.getInt(0));
            e.time = c.getString(1);
            e.steps = c.getInt(2);
            e.calorie = c.getDouble(3);
            e.distance = c.getDouble(4);
            e.durance = c.getInt(5);
            e.points = c.getInt(6);
            e.isUpload = c.isNull(7) || c.getInt(7) == 1;
            e.isLoad = c.getInt(8) == 1;
            list.add(e);
        }
        c.close();
        return list;
    }

    public ArrayList<GPSEntity> getGpsEntities() {
        return runs(RUNS + "order by t.date desc", uid);
    }

    /** The run, its step counts (two bytes each, high byte first) in stepArr. */
    public ArrayList<GPSEntity> loadRunEntities(int runId) {
        ArrayList<GPSEntity> list = runs(RUNS + "and t._id=?", uid, runId);
        for (GPSEntity e : list) {
            ArrayList<HashMap<String, String>> steps =
                    rows("select data from gps_step where uid=? and tid=cast(? as integer) order by time", uid, runId);
            e.stepArr = new byte[steps.size() * 2];
            for (int i = 0; i < steps.size(); i++) {
                int value = Integer.parseInt(steps.get(i).get("data"));
                e.stepArr[i * 2] = (byte) (value >> 8);
                e.stepArr[i * 2 + 1] = (byte) value;
            }
        }
        return list;
    }

    /** The dates of the runs whose points are stored. */
    public Cursor queryDates() {
        return db().rawQuery("select date from track t where uid=? and exists(select 1 from points p where "
                + "p.tid=t._id)", args(uid));
    }

    public void saveTrackPoint(TrackPoint p) {
        ContentValues v = new ContentValues();
        v.put("tid", p.getTrackId());
        v.put("time", p.getTime());
        v.put("latitude", p.getLatitude());
        v.put("longitude", p.getLongitude());
        v.put("speed", p.getSpeed());
        v.put("accuracy", p.getAccuracy());
        v.put("Altitude", p.getAltitude());
        v.put("isbaidu", p.getBaidu());
        v.put("ispause", p.isPause() ? 1 : 0);
        db().insert("points", null, v);
    }

    public ArrayList<TrackPoint> loadTrackPoints(int runId) {
        ArrayList<TrackPoint> list = new ArrayList<>();
        Cursor c = db().rawQuery("select time, latitude, longitude, speed, accuracy, Altitude, isbaidu, ispause from points "
                + "where tid=? order by time, _id", args(runId));
        while (c.moveToNext()) {
            TrackPoint p = new TrackPoint();
            p.setTrackId(runId);
            p.setTime(c.getString(0));
            p.setLatitude(c.getDouble(1));
            p.setLongitude(c.getDouble(2));
            p.setSpeed(c.isNull(3) ? null : c.getDouble(3));
            p.setAccuracy(c.isNull(4) ? null : c.getDouble(4));
            p.setAltitude(c.isNull(5) ? null : c.getDouble(5));
            p.setBaidu(c.getInt(6));
            p.setPause(c.getInt(7) == 1);
            list.add(p);
        }
        c.close();
        return list;
    }

    // ---- events (msg_event; data is kept in the value column)

    public void saveEvent(EventItem e) {
        ContentValues v = new ContentValues();
        v.put("uid", e.userId);
        v.put("type", e.type);
        v.put("status", e.status);
        v.put("time", "" + e.time);
        v.put("content", e.content);
        v.put("title", e.title);
        v.put("url", e.url);
        v.put("value", e.data);
        if (e.id == 0 || db().update("msg_event", v, "_id=?", args(e.id)) < 1) {
            e.id = (int) db().insert("msg_event", null, v);
        }
    }

    /** The user's events, newest first; only those not seen yet with unseenOnly. */
    public ArrayList<EventItem> getEvents(boolean unseenOnly) {
        ArrayList<EventItem> list = new ArrayList<>();
        Cursor c = db().rawQuery("select _id, uid, type, status, time, content, title, url, value from msg_event "
                + "where uid=?" + (unseenOnly ? " and status=0" : "") + " order by cast(time as integer) desc",
                args(uid));
        while (c.moveToNext()) {
            EventItem e = new EventItem();
            e.id = c.getInt(0);
            e.userId = c.getInt(1);
            e.type = c.getString(2);
            e.status = c.getInt(3);
            e.time = c.getLong(4);
            e.content = c.getString(5);
            e.title = c.getString(6);
            e.url = c.getString(7);
            e.data = c.getString(8);
            list.add(e);
        }
        c.close();
        return list;
    }

    // ---- emoji sign-ins (emoji: type = date, upload = confirmed by the server)

    public void saveDaySign(String date, int emoji, boolean synced) {
        ContentValues v = new ContentValues();
        v.put("type", date);
        v.put("emoji", emoji);
        v.put("upload", synced ? 1 : 0);
        upsert("emoji", v, "type=?", date);
    }

    public boolean isEmojiSynced() {
        return queryString("select _id from emoji where uid=? and upload=1", uid) != null;
    }

    /** The day's sign-in (date, emoji) once the server has it; empty when the day is not signed. */
    public ArrayList<HashMap<String, String>> getEmojiRecords(String date) {
        return rows("select type as date, emoji from emoji where uid=? and type=? and upload=1", uid, date);
    }

    // ---- challenges (challenge: time = date, cid = challenge id, status = finished)

    public void saveChallenge(ChallengeRecord r) {
        ContentValues v = new ContentValues();
        v.put("cid", r.challengeId);
        v.put("title", r.title);
        v.put("content", r.content);
        v.put("type", r.type);
        v.put("example", r.example);
        v.put("template", r.template);
        v.put("mi", r.imageUrl);
        v.put("local", r.localPath);
        v.put("time", r.date);
        v.put("status", r.finished ? 1 : 0);
        v.put("isupload", r.uploaded ? 1 : 0);
        upsert("challenge", v, "time=?", r.date);
    }

    private ArrayList<ChallengeRecord> challenges(String where, Object... values) {
        ArrayList<ChallengeRecord> list = new ArrayList<>();
        Cursor c = db().rawQuery("select cid, title, content, type, example, template, mi, local, time, status, "
                + "isupload from challenge where uid=? " + where + " order by time desc", args(prepend(uid, values)));
        while (c.moveToNext()) {
            ChallengeRecord r = new ChallengeRecord();
            r.challengeId = c.getString(0);
            r.title = c.getString(1);
            r.content = c.getString(2);
            r.type = c.getString(3);
            r.example = c.getString(4);
            r.template = c.getString(5);
            r.imageUrl = c.getString(6);
            r.localPath = c.getString(7);
            r.date = c.getString(8);
            r.finished = c.getInt(9) == 1;
            r.uploaded = c.getInt(10) == 1;
            list.add(r);
        }
        c.close();
        return list;
    }

    /** The challenge of a date (yyyy-MM-dd) or of a challenge id, or null. */
    public ChallengeRecord getChallenge(String dateOrId) {
        ArrayList<ChallengeRecord> list = challenges("and (time=? or cid=?)", dateOrId, dateOrId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The challenges of a month, or all of them when year and month are null. */
    public ArrayList<ChallengeRecord> getChallenges(String year, String month) {
        return year == null ? challenges("") : challenges("and time like ?", year + "-" + month + "%");
    }

    /** Whether the server's list of done challenges has been stored. */
    public boolean hasChallengeLog() {
        return queryString("select _id from challenge where uid=? and isupload=1", uid) != null;
    }

    // ---- clubs and the notification app list

    public ArrayList<HashMap<String, String>> queryClubs(String name) {
        return rows("select * from clubinfo where uid=? and clubname like ?", uid, "%" + name + "%");
    }

    /** The apps whose notifications the band shows, each with its name, package and "ICON". */
    public ArrayList<HashMap<String, Object>> getAppList(Context context) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (HashMap<String, String> r : rows("select appname, packetname, disabled from notification_list")) {
            HashMap<String, Object> app = new HashMap<String, Object>(r);
            try {
                app.put("ICON", pm.getApplicationIcon(r.get("packetname")));
            } catch (PackageManager.NameNotFoundException e) {
                app.put("ICON", null);
            }
            list.add(app);
        }
        return list;
    }
}
