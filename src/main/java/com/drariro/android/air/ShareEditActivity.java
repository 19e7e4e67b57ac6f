package com.drariro.android.air;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.PhotoPicker;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes a post with an optional picture. Extras: "tid" (int) is sent with the post, "from" is
 * the club id the post belongs to (none for the user's own feed).
 */
public class ShareEditActivity extends Activity {
    private static final int REQUEST_PICK_IMAGE = 1;
    private EditText textView;
    private ImageView pictureView;
    private Uri picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_edit);
        textView = (EditText) findViewById(R.id.content);
        pictureView = (ImageView) findViewById(R.id.picture);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                send(textView.getText().toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            picture = data.getData();
            Glide.with(this).load(picture).centerCrop().into(pictureView);
        }
    }

    /** Uploads the picture, then posts the feed with its attachment, off the main thread. */
    private void send(final String text) {
        final int uid = SettingsStore.getInstance(this).loadUserId();
        final String clubId = getIntent().getStringExtra("from");
        final int tid = getIntent().getIntExtra("tid", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                try {
                    Map<String, String> param = new LinkedHashMap<>();
                    param.put("uid", "" + uid);
                    param.put("tid", "" + tid);
                    param.put("clubid", clubId == null ? "0" : clubId);
                    param.put("type", picture == null ? "post" : "postimage");
                    param.put("content", text);
                    if (picture != null) {
                        JSONArray attach = new JSONObject(HttpUtil.uploadFile(
                                "http://fitness.example/index.php/home/Attach/ajaxUpload/uid/" + uid, PhotoPicker.copyToCache(ShareEditActivity.this, picture, "share_upload")))
                                .getJSONArray("content");
                        param.put("attach_id", attach.getJSONObject(0).getString("attach_id"));
                    }
                    reply = HttpUtil.postForm("http://fitness.example/index.php/home/Follow/PostFeed", param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean sent = reply != null && reply.contains("\"status\":0");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (sent) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(ShareEditActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                            findViewById(R.id.send).setEnabled(true);
                        }
                    }
                });
            }
        }).start();
    }
}
