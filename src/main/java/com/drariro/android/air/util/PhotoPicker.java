package com.drariro.android.air.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera app, or crops a picture with the system crop screen, for the
 * activity that hears the result.
 */
public class PhotoPicker {

    private final Activity activity;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    /** A file of the given name in the folder under external storage, the folder created. */
    public File createFile(String dir, String name) {
        File folder = new File(Environment.getExternalStorageDirectory() + dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    public void takePhoto(File output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Asks for a square crop of the picture, width by height, and returns the file it goes to. */
    public File cropImage(Uri picture, int width, int height, int requestCode) {
        File output = new File(activity.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picture, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        activity.startActivityForResult(intent, requestCode);
        return output;
    }

    /**
     * Copies a picked picture into the cache folder, as the base name with its type's extension, so
     * that it can be uploaded as a file.
     */
    public static File copyToCache(Context context, Uri uri, String name) throws IOException {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(context.getCacheDir(), name + "." + (ext == null ? "jpg" : ext));
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }
}
