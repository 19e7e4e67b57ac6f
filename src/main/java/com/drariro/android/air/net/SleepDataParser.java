package com.drariro.android.air.net;

import com.drariro.android.air.R;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;

import java.util.ArrayList;

/**
 * Analyses one night's sleep blob as the band sends it and DeviceStore keeps it: 360 bytes, four
 * minutes a byte (two bits each, high bits first), 1440 minutes from 12:00 of the night's date.
 * A minute is 0 deep sleep, 1 no data, 2 awake, 3 light sleep.
 */
public class SleepDataParser {
    public static final int BLOB_SIZE = 360;
    public static final int MINUTES = 1440;
    /** Minute 0 of the blob is 12:00. */
    private static final int FIRST_MINUTE_OF_DAY = 12 * 60;
    /** Less sleep than this is shown but not scored. */
    private static final int MIN_SCORED_MINUTES = 180;

    public static class BoundItem {
        public int textResId;
        public String value;

        BoundItem(int textResId, String value) {
            this.textResId = textResId;
            this.value = value;
        }
    }

    public boolean valid;
    public boolean unscored;
    public int totalSleepSeconds;
    public int deepSeconds;
    public int lightSeconds;
    public int awakeTimes;
    public int score;
    /** 0 done, 2 the night may go on past the data, 4 nothing to analyse, 5 the band was not worn. */
    public int status;
    public String startTimeText = "00:00";
    public String endTimeText = "00:00";
    /** First and one past the last minute asleep. */
    public int[] sleepRange;
    public ArrayList<BoundItem> bounds = new ArrayList<BoundItem>();

    /** Per-minute values of a blob, or null when it is not a night's blob. */
    public static byte[] decode(byte[] blob) {
        if (blob == null || blob.length != BLOB_SIZE) {
            return null;
        }
        byte[] minutes = new byte[MINUTES];
        for (int i = 0; i < MINUTES; i++) {
            minutes[i] = (byte) ((blob[i / 4] >> (6 - 2 * (i % 4))) & 0x3);
        }
        return minutes;
    }

    /**
     * fromBand: the blob was just read from the band, so it is last night's and is kept in the
     * store under that date.
     */
    public SleepDataParser(byte[] blob, boolean fromBand, DeviceStore store) {
        byte[] minutes = decode(blob);
        if (minutes == null) {
            status = 4;
            return;
        }
        int start = -1, end = -1, deep = 0, light = 0, worn = 0;
        for (int i = 0; i < MINUTES; i++) {
            if (minutes[i] != 1) {
                worn++;
            }
            if (minutes[i] == 0 || minutes[i] == 3) {
                if (start < 0) {
                    start = i;
                }
                end = i + 1;
            }
        }
        if (start < 0) {
            status = worn == 0 ? 5 : 4;
            return;
        }
        for (int i = start; i < end; i++) {
            if (minutes[i] == 0) {
                deep++;
            } else if (minutes[i] == 3) {
                light++;
            } else if (minutes[i] == 2 && minutes[i - 1] != 2) {
                awakeTimes++;
            }
        }
        valid = true;
        sleepRange = new int[] {start, end};
        deepSeconds = deep * 60;
        lightSeconds = light * 60;
        totalSleepSeconds = deepSeconds + lightSeconds;
        startTimeText = clock(start);
        endTimeText = clock(end);
        status = end == MINUTES ? 2 : 0;
        int asleep = deep + light;
        unscored = asleep < MIN_SCORED_MINUTES;
        // 8 hours earn 70, a deep share of 40 % or more earns 30; each waking costs 3.
        score = Math.min(70, asleep * 70 / 480) + Math.min(30, deep * 75 / asleep) - 3 * awakeTimes;
        score = Math.max(0, Math.min(100, score));
        bounds.add(new BoundItem(R.string.sleep_bound_start, startTimeText));
        bounds.add(new BoundItem(R.string.sleep_bound_end, endTimeText));
        bounds.add(new BoundItem(R.string.sleep_bound_deep, String.valueOf(deep * 100 / asleep)));
        bounds.add(new BoundItem(R.string.sleep_bound_awake, String.valueOf(awakeTimes)));
        if (fromBand && store != null) {
            store.saveSleepData(DateUtil.getPreviousDate(), startTimeText, endTimeText, String.valueOf(awakeTimes),
                    String.valueOf(lightSeconds), String.valueOf(deepSeconds), String.valueOf(score),
                    String.valueOf(totalSleepSeconds), blob, false);
        }
    }

    /** The clock time of a minute of the blob. */
    public static String clock(int minute) {
        int m = (FIRST_MINUTE_OF_DAY + minute) % (24 * 60);
        return String.format("%02d:%02d", m / 60, m % 60);
    }
}
