package com.drariro.android.air.simple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.database.Cursor;

import backend.BackendServer;

import com.drariro.android.air.R;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.LovefitDatabaseHelper;
import com.soldario.aiCharts.Base.ChartPointCollection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HeartFragmentTest {
    /** A 626-byte ECG packet (header A7 B8 00) whose 256 samples are k * 10, sent in two broadcasts. */
    private static byte[] send(HeartFragment activity) {
        byte[] packet = new byte[626];
        packet[0] = (byte) 0xA7;
        packet[1] = (byte) 0xB8;
        for (int k = 0; k < 256; k++) {
            packet[14 + 2 * k] = (byte) (k * 10);
            packet[15 + 2 * k] = (byte) (k * 10 >> 8);
        }
        activity.sendBroadcast(new Intent("LovefitAir.DATA_AIRSCALE.ECG").putExtra("data", Arrays.copyOf(packet, 20)));
        activity.sendBroadcast(new Intent("LovefitAir.DATA_AIRSCALE.ECG").putExtra("data", Arrays.copyOfRange(packet, 20, 626)));
        shadowOf(Looper.getMainLooper()).idle();
        return packet;
    }

    @Test
    public void sweepsTheSamplesOfEcgFramesAcrossTheChartAndSavesARecording() throws Exception {
        BackendServer server = new BackendServer(0, new JSONObject());
        System.setProperty(HttpUtil.SERVER_PROPERTY, server.getUrl());
        ActivityController<HeartFragment> controller = Robolectric.buildActivity(HeartFragment.class).setup();
        HeartFragment activity = controller.get();
        try {
            send(activity);
            while (!activity.pendingSamples.isEmpty())
                Thread.sleep(10);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            ChartPointCollection points = activity.seriesData;
            assertEquals(256, points.size());
            assertEquals(5, points.get(5).getValue(), 0);
            assertEquals(50, points.get(5).getValues()[0], 0);

            activity.startTime -= 3600 * 1000; // the first data came an hour before the recording
            long recordStart = System.currentTimeMillis() / 1000;
            activity.findViewById(R.id.save).performClick();
            byte[] packet = null;
            for (int i = 0; i < 30; i++)
                packet = send(activity);
            File file = activity.ecgFile;
            assertEquals(30 * 512, file.length());
            assertArrayEquals(Arrays.copyOfRange(packet, 14, 526), Arrays.copyOfRange(Files.readAllBytes(file.toPath()), 29 * 512, 30 * 512));
            Cursor record = LovefitDatabaseHelper.getInstance(activity).getReadableDatabase().rawQuery("select data, time from ecg_mil", null);
            record.moveToFirst();
            assertEquals(file.getAbsolutePath(), record.getString(0));
            assertEquals(recordStart, record.getLong(1), 2);
            record.close();
            // uploaded in the background
            for (int i = 0; i < 200 && server.records("ecg").length() == 0; i++)
                Thread.sleep(20);
            assertEquals(1, server.records("ecg").length());
        } finally {
            controller.destroy();
            server.stop();
        }
    }
}
