package com.drariro.android.air;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Edits one's profile: nickname, height and weight, read from the server and saved back to it.
 */
public class PersonalSettings extends Activity implements HttpRequester.ResponseListener {
    private static final int SAVE_REQUEST = 1;
    private EditText nicknameView, heightView, weightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_settings);
        nicknameView = (EditText) findViewById(R.id.nickname);
        heightView = (EditText) findViewById(R.id.height);
        weightView = (EditText) findViewById(R.id.weight);
        nicknameView.setText(SettingsStore.getInstance(this).getNickname());
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("session", SettingsStore.getInstance(PersonalSettings.this).getSessionId());
                params.put("nickname", nicknameView.getText().toString());
                params.put("height", heightView.getText().toString());
                params.put("weight", weightView.getText().toString());
                HttpRequester.getInstance(PersonalSettings.this).post(
                        "http://api.healthapp.example/index.php/home/user/setUserInfo", params,
                        PersonalSettings.this, SAVE_REQUEST);
            }
        });
        ServerApi.getUserInfo(this, this);
    }

    @Override
    public void onResponse(int what, JSONObject json) {
        JSONObject content = json.optJSONObject("content");
        if (json.optInt("status", -1) != 0 || content == null) {
            Toast.makeText(this, json.optString("message"), Toast.LENGTH_SHORT).show();
            return;
        }
        nicknameView.setText(content.optString("nickname"));
        heightView.setText(content.optString("height"));
        weightView.setText(content.optString("weight"));
        if (what == SAVE_REQUEST) {
            SettingsStore.getInstance(this).setNickname(content.optString("nickname"));
            Toast.makeText(this, R.string.finish, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onError(int what, int code) {
        Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
    }
}
