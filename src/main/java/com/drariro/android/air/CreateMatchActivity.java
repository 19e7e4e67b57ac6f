package com.drariro.android.air;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Creates a step competition in the club given as "clubid". The competition runs from the start
 * day's first second to the end day's last.
 */
public class CreateMatchActivity extends BaseActivity implements HttpRequester.ResponseListener {
    private EditText titleEdit, startEdit, endEdit, targetEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_match);
        setTitle(R.string.create_match);
        titleEdit = (EditText) findViewById(R.id.mtitle);
        startEdit = (EditText) findViewById(R.id.start);
        endEdit = (EditText) findViewById(R.id.end);
        targetEdit = (EditText) findViewById(R.id.target);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    void save() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        long start, end;
        try {
            start = format.parse(startEdit.getText().toString().trim()).getTime() / 1000;
            end = format.parse(endEdit.getText().toString().trim()).getTime() / 1000 + 86399;
        } catch (ParseException e) {
            start = end = -1;
        }
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title) || start < 0 || end < start) {
            Toast.makeText(this, R.string.input_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("session", SettingsStore.getInstance(this).getSessionId());
        params.put("clubid", getIntent().getStringExtra("clubid"));
        params.put("title", title);
        params.put("start_time", "" + start);
        params.put("end_time", "" + end);
        params.put("target", targetEdit.getText().toString());
        HttpRequester.getInstance(this).request("http://api.healthapp.example/index.php/home/data/createMatch", params, this, 0);
    }

    @Override
    public void onResponse(int what, JSONObject json) {
        if (json.optInt("status", -1) == 0) {
            finish();
        } else {
            onError(what, json.optInt("status"));
        }
    }

    @Override
    public void onError(int what, int code) {
        Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
    }
}
