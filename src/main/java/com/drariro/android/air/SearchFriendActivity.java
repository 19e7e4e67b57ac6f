package com.drariro.android.air;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.drariro.android.air.friend.FriendInfo;
import com.drariro.android.air.friend.SearchFriendAdapter;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches users by name; each result has an "add" button (SearchFriendAdapter) that sends a
 * friend request.
 */
public class SearchFriendActivity extends Activity implements HttpRequester.ResponseListener {
    private static final int SEARCH_REQUEST = 1;
    private EditText keywordView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        keywordView = (EditText) findViewById(R.id.keyword);
        listView = (ListView) findViewById(R.id.list);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("session", SettingsStore.getInstance(SearchFriendActivity.this).getSessionId());
                params.put("keyword", keywordView.getText().toString().trim());
                HttpRequester.getInstance(SearchFriendActivity.this).request(
                        "http://api.healthapp.example/index.php/home/user/searchUser", params,
                        SearchFriendActivity.this, SEARCH_REQUEST);
            }
        });
    }

    @Override
    public void onResponse(int what, JSONObject json) {
        ArrayList<FriendInfo> found = new ArrayList<>();
        JSONArray content = json.optJSONArray("content");
        for (int i = 0; content != null && i < content.length(); i++) {
            JSONObject user = content.optJSONObject(i);
            found.add(new FriendInfo(user.optInt("uid"), user.optString("nickname"), user.optString("avatar")));
        }
        listView.setAdapter(new SearchFriendAdapter(this, found));
        if (found.isEmpty()) {
            Toast.makeText(this, R.string.not_user, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int what, int code) {
        Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
    }
}
