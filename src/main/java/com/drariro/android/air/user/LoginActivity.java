package com.drariro.android.air.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drariro.android.air.HomeTab.HomeTabActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.NewUiInitUserData;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start: logs in with the saved account, or with a user name and password, or with the
 * third-party account kept in the settings. Opened again with the extra value="re" after a logout,
 * which ends the saved account's automatic login.
 */
public class LoginActivity extends Activity implements HttpRequester.ResponseListener, View.OnClickListener {

    private EditText userField;
    private EditText passwordField;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.qq_login).setOnClickListener(this);
        SettingsStore store = SettingsStore.getInstance(this);
        userField.setText(store.getUsername());
        password = store.getUserPwd();
        if ("re".equals(getIntent().getStringExtra("value"))) {
            // logged out: the saved account no longer logs in by itself
            store.setUserPwd("");
        } else if (!TextUtils.isEmpty(store.getUsername()) && !TextUtils.isEmpty(password)) {
            ServerApi.loginWithSavedAccount(this, this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qq_login) {
            if (TextUtils.isEmpty(SettingsStore.getInstance(this).getQqOpenid())) {
                Toast.makeText(this, R.string.nobind, Toast.LENGTH_SHORT).show();
                return;
            }
            ServerApi.login(this, this, null, null);
            return;
        }
        String user = userField.getText().toString().trim();
        password = passwordField.getText().toString();
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        password = DialogUtils.md5(password);
        ServerApi.login(this, this, user, password);
    }

    @Override
    public void onResponse(int what, JSONObject data) {
        SettingsStore store = SettingsStore.getInstance(this);
        if (what == ServerApi.GET_PLATFORM_BIND_REQUEST) {
            ServerApi.saveThirdPartyBindings(this, data);
            return;
        }
        if (data == null || data.optInt("status", -1) != 0) {
            if (what == ServerApi.SN_LOGIN_REQUEST && data != null) {
                // a third-party account the server does not know yet: pick a user name for it
                startActivity(new Intent(this, FillUserNameActivity.class)
                        .putExtra("openId", store.getQqOpenid()).putExtra("source", store.getSourceOfSn("ALL"))
                        .putExtra("nick", store.getNameOfSn()));
                return;
            }
            Toast.makeText(this, data == null ? getString(R.string.login_failed) : data.optString("message"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject content = data.optJSONObject("content");
        JSONObject account = data.optJSONObject("account");
        int uid = content.optInt("uid");
        store.setUserId(uid);
        store.setSessionId(content.optString("session_id"));
        store.setUsername(content.optString("username"));
        if (what == ServerApi.LOGIN_REQUEST) {
            store.setUserPwd(password);
        }
        store.setNickname(content.optString("nickname"));
        DeviceStore deviceStore = new DeviceStore(this);
        deviceStore.saveUserInfo(uid, account == null ? "" : account.optString("email"), content.optInt("ismember"),
                content.optInt("sex"), content.optInt("height", 170), content.optInt("weight", 60),
                content.optString("lovefitid"), account == null ? "" : account.optString("email"),
                account == null ? "" : account.optString("mobile"), content.optString("birth"),
                content.optString("username"));
        deviceStore.setNickname(content.optString("nickname"));
        // the QQ and WeChat accounts bound to this one
        ServerApi.getPlatformBind(this, this);
        JSONArray devices = data.optJSONArray("device");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            deviceStore.saveDevice(device.optInt("devicetype"), 0, device.optString("did"), "");
        }
        // a profile without a nickname has not been through the first-run wizard
        Class<?> next = TextUtils.isEmpty(content.optString("nickname")) ? NewUiInitUserData.class
                : HomeTabActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }

    @Override
    public void onError(int what, int code) {
        if (what != ServerApi.GET_PLATFORM_BIND_REQUEST) {
            Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
