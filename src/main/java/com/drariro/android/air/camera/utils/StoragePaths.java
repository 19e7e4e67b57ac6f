package com.drariro.android.air.camera.utils;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    /**
     * The folder that camera photos and edited pictures are saved in, created when missing.
     */
    public static String getPictureDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "drariro/picture");
        dir.mkdirs();
        return dir.getPath();
    }
}
