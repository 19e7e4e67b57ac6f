/*
 * Shows the user's account binding details. On creation the activity finds its four text views and
 * builds the title bar, then requests the binding info for the current session and fills the views
 * on the UI thread once a successful response arrives. A progress dialog is shown before the
 * request and closed on both the success and error paths, so waitDialog is state shared between
 * loadBindInfo and its callbacks. A static helper fetches the same endpoint synchronously and
 * returns the raw response text.
 */
package com.drariro.android.air.pingan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.TitleBar;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.BaseActivity;

import java.util.Map;

import org.json.JSONObject;

public class PinganScorePanel extends BaseActivity {
    private SharedPreferences prefs;


    private TextView accountView;
    private TextView deviceView;
    private TextView paView;
    private TextView bindView;
    private DeviceStore helper;

    private TitleBar titleBar;
    ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.pingan_scorepanel);

        accountView = (TextView) findViewById(R.id.ac_lovefit);
        deviceView = (TextView) findViewById(R.id.ac_device);
        paView = (TextView) findViewById(R.id.ac_pa);
        bindView = (TextView) findViewById(R.id.ac_bind);

        prefs = getSharedPreferences("com.drariro.android.lovewalk.preferences",
                Activity.MODE_PRIVATE);
        // The left listener closes the screen; the right listener has an empty body, so tapping
        // that button does nothing.
        titleBar = new TitleBar(this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View paramAnonymousView) {
                    }
                });
        titleBar.setTitle(R.string.ping_bonds);
        titleBar.setLeftIcon(R.drawable.ic_top_arrow);

        helper = new DeviceStore(this);
        // Runs after the views are looked up, because the response callback writes into them.
        loadBindInfo();

        super.onCreate(arg0);
    }

    void loadBindInfo() {
        // Kept in a field so that both onResponse and onError can dismiss it.
        waitDialog = DialogUtils.showProgressDialog(this, true, getString(R.string.data_wait),
                null);
        String url = "http://api.fitness.example/index.php/home/user/getPaBindInfo/session/"
                + SettingsStore.getInstance(this).getSessionId();
        HttpRequester.getInstance(this).request(url, null,
                new HttpRequester.ResponseListener() {
                    @Override
                    public void onResponse(int method, JSONObject jsonobject) {
                        // Guarded because the dialog may be null or already closed.
                        if (waitDialog != null && waitDialog.isShowing())
                            waitDialog.dismiss();
                        if (jsonobject != null) {
                            // A missing status becomes -1 and is treated like any non-zero code:
                            // the views keep their layout defaults and nothing is reported.
                            int code = jsonobject.optInt("status", -1);

                            if (code == 0) {
                                final JSONObject content = jsonobject.optJSONObject("content");

                                // View updates are posted with runOnUiThread rather than done
                                // directly in the listener.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // 获取账号绑定信息

                                        if (content != null) {
                                            String name = content.optString("name");
                                            String vName = content.optString("vusername");
                                            String ldevice = content.optString("ldevice");
                                            String bindldevice = content.optString("bindldevice");

                                            // optString returns an empty string for a missing key,
                                            // so an absent vusername counts as unbound in both
                                            // this line and the v-number line.
                                            bindView.setText("绑定状态：" + (TextUtils.isEmpty(vName) ? "未绑定" : "已绑定"));
                                            paView.setText("健行天下v号：" + (TextUtils.isEmpty(vName) ? "未绑定" : vName));
                                            // bindldevice wins when present and goes through
                                            // resolveDevice. For example, bindldevice "" and
                                            // ldevice "X1" shows X1, and both empty shows the
                                            // unbound text.
                                            deviceView.setText("绑定设备："
                                                    + (TextUtils.isEmpty(bindldevice) ? (TextUtils
                                                    .isEmpty(ldevice) ? "未绑定"
                                                    : ldevice) : resolveDevice(bindldevice)));
                                            // The name is matched in lower case and qzone is
                                            // checked before weibo, so "User_QZone" gets the QQ
                                            // label; any other name is shown as it is.
                                            accountView.setText("Fitband账号："
                                                    + (name.toLowerCase().contains("qzone") ? "QQ快捷登陆"
                                                    : (name.toLowerCase().contains("weibo") ? "微博快捷登陆"
                                                    : name)));
                                        }
                                    }

                                });
                            }
                        }
                    }

                    @Override
                    public void onError(int method, int arg1) {
                        if (waitDialog != null && waitDialog.isShowing())
                            waitDialog.dismiss();
                    }
                }, 1);

    }


    /**
     * Builds the same URL as loadBindInfo and returns whatever HttpUtil.postForm yields for a post
     * with no form fields; failures propagate as exceptions.
     */
    public static String fetchBindInfo(String session) throws Exception {
        String url = "http://api.fitness.example/index.php/home/user/getPaBindInfo/session/"
                + session;
        return HttpUtil.postForm(url, (Map) null);
    }

    /**
     * Returns the value unchanged, so the screen shows the raw bound device string.
     */
    String resolveDevice(String deviceMac) {
        return deviceMac;
    }
}
