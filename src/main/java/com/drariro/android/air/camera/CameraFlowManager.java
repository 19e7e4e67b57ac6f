package com.drariro.android.air.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.drariro.android.air.camera.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera flow: the system camera (the capture intent) takes the photo, which goes with the
 * caller's extras (emoji, challengeId, template, example) to PhotoProcessActivity. The capture
 * screen stays under the editor, so leaving the editor takes another photo, until
 * finishAllActivities ends the flow.
 */
public class CameraFlowManager {
    private static CameraFlowManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static CameraFlowManager getInstance() {
        if (instance == null) {
            instance = new CameraFlowManager();
        }
        return instance;
    }

    public void startCamera(Activity activity, Bundle extras) {
        activity.startActivity(new Intent(activity, CaptureActivity.class).putExtras(extras));
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public static class CaptureActivity extends Activity {
        private static final int TAKE_PICTURE = 1, EDIT_PICTURE = 2;
        private File photo;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getInstance().activities.add(this);
            if (savedInstanceState == null) {
                takePicture();
            } else {
                photo = new File(savedInstanceState.getString("photo"));
            }
        }

        private void takePicture() {
            photo = new File(StoragePaths.getPictureDir(), "capture_" + System.currentTimeMillis() + ".jpg");
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".files", photo);
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, output)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), TAKE_PICTURE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
                startActivityForResult(new Intent(this, PhotoProcessActivity.class)
                        .setData(Uri.fromFile(photo)).putExtras(getIntent()), EDIT_PICTURE);
            } else if (requestCode == EDIT_PICTURE) {
                takePicture();
            } else {
                finish();
            }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("photo", photo.getPath());
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            getInstance().activities.remove(this);
        }
    }
}
