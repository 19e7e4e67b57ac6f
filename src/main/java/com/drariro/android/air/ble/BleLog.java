package com.drariro.android.air.ble;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The Bluetooth log: every line goes to logcat; once enabled, lines written with writeLine are
 * also kept in log.txt under the app's files folder, in the folder that setLogDir names.
 */
public class BleLog {

    private static File baseDir;

    private static String logDir = "";

    private static boolean enabled;

    public static void init(Context context) {
        baseDir = context.getFilesDir();
    }

    public static void setLogDir(String dir) {
        logDir = dir;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static synchronized void writeLine(String line) {
        Log.d("BleLog", line);
        if (!enabled || baseDir == null) {
            return;
        }
        File dir = new File(baseDir, logDir);
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "log.txt"), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.w("BleLog", e);
        }
    }
}
