package com.drariro.android.air.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SleepDataParserTest {

    /** A night's blob: every minute "no data" but the given runs, {first minute, count, value}. */
    public static byte[] night(int[]... runs) {
        byte[] minutes = new byte[SleepDataParser.MINUTES];
        java.util.Arrays.fill(minutes, (byte) 1);
        for (int[] run : runs) {
            java.util.Arrays.fill(minutes, run[0], run[0] + run[1], (byte) run[2]);
        }
        byte[] blob = new byte[SleepDataParser.BLOB_SIZE];
        for (int i = 0; i < minutes.length; i++) {
            blob[i / 4] |= minutes[i] << (6 - 2 * (i % 4));
        }
        return blob;
    }

    @Test
    public void nightFromTheBandIsAnalysedAndKept() {
        // 22:00 light 60 min, deep 120, awake 10, light 290 until 06:00
        byte[] blob = night(new int[] {600, 60, 3}, new int[] {660, 120, 0}, new int[] {780, 10, 2},
                new int[] {790, 290, 3});
        DeviceStore store = new DeviceStore(RuntimeEnvironment.getApplication());

        SleepDataParser sleep = new SleepDataParser(blob, true, store);

        assertTrue(sleep.valid);
        assertFalse(sleep.unscored);
        assertEquals(0, sleep.status);
        assertEquals("22:00", sleep.startTimeText);
        assertEquals("06:00", sleep.endTimeText);
        assertArrayEquals(new int[] {600, 1080}, sleep.sleepRange);
        assertEquals(120 * 60, sleep.deepSeconds);
        assertEquals(350 * 60, sleep.lightSeconds);
        assertEquals(470 * 60, sleep.totalSleepSeconds);
        assertEquals(1, sleep.awakeTimes);
        // 470 min earn 68, 25 % deep earns 19, one waking costs 3
        assertEquals(84, sleep.score);
        assertEquals(4, sleep.bounds.size());
        assertArrayEquals(blob, store.getSleepData(DateUtil.getPreviousDate()));
    }

    @Test
    public void nightsWithoutSleep() {
        SleepDataParser unworn = new SleepDataParser(night(), false, null);
        assertFalse(unworn.valid);
        assertEquals(5, unworn.status);

        SleepDataParser awake = new SleepDataParser(night(new int[] {600, 300, 2}), false, null);
        assertFalse(awake.valid);
        assertEquals(4, awake.status);

        SleepDataParser shortNight = new SleepDataParser(night(new int[] {1300, 140, 0}), false, null);
        assertTrue(shortNight.unscored);
        assertEquals(2, shortNight.status);

        assertNull(SleepDataParser.decode(new byte[100]));
    }
}
