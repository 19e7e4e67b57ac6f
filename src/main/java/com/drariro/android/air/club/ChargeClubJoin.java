package com.drariro.android.air.club;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The requests to join the clubs that the user manages: a tap accepts or refuses one.
 */
public class ChargeClubJoin extends BaseActivity implements HttpRequester.ResponseListener {
    private static final String URL = "http://api.healthapp.example/index.php/home/data/";
    private static final int LIST_REQUEST = 1, DEAL_REQUEST = 2;
    private final ArrayList<String> rows = new ArrayList<>();
    private final ArrayList<String> requestIds = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_club_join);
        setTitle(R.string.join_requests);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogInterface.OnClickListener deal = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send("dealClubJoin", requestIds.get(position), which == DialogInterface.BUTTON_POSITIVE ? "1" : "0");
                    }
                };
                new AlertDialog.Builder(ChargeClubJoin.this).setMessage(rows.get(position))
                        .setPositiveButton(R.string.agree, deal).setNegativeButton(R.string.refuse, deal).show();
            }
        });
        send("getClubJoinRequest", null, null);
    }

    private void send(String action, String requestId, String agree) {
        Map<String, String> params = new HashMap<>();
        params.put("session", SettingsStore.getInstance(this).getSessionId());
        if (requestId != null) {
            params.put("id", requestId);
            params.put("agree", agree);
        }
        HttpRequester.getInstance(this).request(URL + action, params, this, requestId == null ? LIST_REQUEST : DEAL_REQUEST);
    }

    @Override
    public void onResponse(int what, JSONObject json) {
        if (what == DEAL_REQUEST) {
            send("getClubJoinRequest", null, null);
            return;
        }
        rows.clear();
        requestIds.clear();
        JSONArray content = json.optJSONArray("content");
        for (int i = 0; content != null && i < content.length(); i++) {
            JSONObject request = content.optJSONObject(i);
            requestIds.add(request.optString("id"));
            rows.add(request.optString("nickname") + " → " + DialogUtils.decodeText(request.optString("clubname")));
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(int what, int code) {
    }
}
