package com.drariro.android.air.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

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
}
