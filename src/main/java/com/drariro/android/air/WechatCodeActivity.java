/*
 * Fetches a code for the device address passed in the "address" extra and shows it as a QR image.
 * onCreate shows a wait dialog and calls requestQrCode, which posts the colon-stripped address and
 * a state of 1 as JSON on a background thread. When the reply has errorcode 0, its message value
 * goes to the handler on the main thread, which closes the dialog, appends "#" and the user id,
 * and draws the QR bitmap.
 */
package com.drariro.android.air;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.TitleBar;


import org.json.JSONObject;

public class WechatCodeActivity extends BaseActivity {

    TitleBar titleBar;

    ProgressDialog waitDialog;

    ImageView qrImage;

    void requestQrCode(String mac) {
        // A null or empty address sends no request, so the handler never receives a message.
        if (!TextUtils.isEmpty(mac)) {
            Thread vverifyThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        JSONObject param = new JSONObject();
                        // For example, AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
                        param.accumulate("mac", mac.replace(":", ""));
                        param.accumulate("state", 1);
                        String res = HttpUtil.postString(param.toString(),
                                "http://mp.wearable.example/mobileGetQrocde.php");
                        JSONObject resJson = new JSONObject(res);
                        // optInt yields -1 when errorcode is missing or not numeric, so only an
                        // explicit 0 posts the message.
                        if (resJson.optInt("errorcode", -1) == 0) {
                            handler.obtainMessage(0, resJson.get("message")).sendToTarget();
                        }
                        System.out.println(res);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
            });
            vverifyThread.start();
        }
    }

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it binds to that thread's looper and may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                try {
                    SettingsStore store = SettingsStore.getInstance(WechatCodeActivity.this);
                    // For a message "abc" and a user id of 42, the encoded text is "abc#42".
                    String address = msg.obj.toString() + "#"
                            + store.loadUserId();
                    Bitmap code = DialogUtils.createQrCode(
                            address, WechatCodeActivity.this);
                    qrImage.setImageBitmap(code);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wechat_bind);
        qrImage = (ImageView) findViewById(R.id.code);
        waitDialog = DialogUtils.showProgressDialog(this, true, getString(R.string.data_wait),
                null);
        titleBar = new TitleBar(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        }, null);
        titleBar.setTitle(R.string.air_wechat_h);
        titleBar.setLeftIcon(R.drawable.ic_top_arrow);
        Intent intent = getIntent();
        String address = intent.getStringExtra("address");
        requestQrCode(address);
        super.onCreate(savedInstanceState);
    }

}
