package com.drariro.android.air;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a club, or edits one when started with "clubid" and "base" (the club's detail JSON,
 * which fills the form).
 */
public class CreateClubActivity extends BaseActivity implements HttpRequester.ResponseListener {
    private static final String CLUB_URL = "http://api.healthapp.example/index.php/home/data/";
    private EditText nameEdit, introEdit, provinceEdit, cityEdit, districtEdit;
    private CheckBox publicBox;
    private String clubId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_club);
        nameEdit = (EditText) findViewById(R.id.name);
        introEdit = (EditText) findViewById(R.id.intro);
        provinceEdit = (EditText) findViewById(R.id.province);
        cityEdit = (EditText) findViewById(R.id.city);
        districtEdit = (EditText) findViewById(R.id.district);
        publicBox = (CheckBox) findViewById(R.id.ispublic);
        clubId = getIntent().getStringExtra("clubid");
        setTitle(clubId == null ? R.string.create_club : R.string.edit_club);
        try {
            JSONObject base = new JSONObject(getIntent().getStringExtra("base"));
            nameEdit.setText(DialogUtils.decodeText(base.optString("name")));
            introEdit.setText(base.optString("intro"));
            provinceEdit.setText(base.optString("provicne"));
            cityEdit.setText(base.optString("city"));
            districtEdit.setText(base.optString("district"));
            publicBox.setChecked("1".equals(base.optString("ispublic")));
        } catch (JSONException | NullPointerException e) {
            // a new club: the form starts empty
        }
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    void save() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.input_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("session", SettingsStore.getInstance(this).getSessionId());
        params.put("name", DialogUtils.encodeText(name));
        params.put("intro", introEdit.getText().toString());
        params.put("provicne", provinceEdit.getText().toString());
        params.put("city", cityEdit.getText().toString());
        params.put("district", districtEdit.getText().toString());
        params.put("ispublic", publicBox.isChecked() ? "1" : "0");
        if (clubId != null) {
            params.put("clubid", clubId);
        }
        HttpRequester.getInstance(this).request(CLUB_URL + (clubId == null ? "createClub" : "editClub"), params, this, 0);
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
