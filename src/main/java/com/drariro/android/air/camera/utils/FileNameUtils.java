package com.drariro.android.air.camera.utils;

public class FileNameUtils {
    /**
     * Turns a URL into a name that is safe as one file name: every character other than a letter,
     * a digit, '.', '-' or '_' becomes '_'.
     */
    public static String toFileName(String url) {
        return url.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
