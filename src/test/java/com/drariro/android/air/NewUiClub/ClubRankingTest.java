package com.drariro.android.air.NewUiClub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import backend.BackendServer;

import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The club's member and day-ranking tabs, as their fragments load and parse them. */
@RunWith(RobolectricTestRunner.class)
public class ClubRankingTest {
    private static final String DATA_URL = "http://club.service.example/index.php/home/data/";
    private final BackendServer server = LoginActivityTest.startBackend();
    private JSONObject reply;

    @After
    public void stopServer() {
        server.stop();
    }

    private JSONObject request(String action) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("session", "session1001");
        params.put("clubid", "1");
        reply = null;
        HttpRequester.getInstance(RuntimeEnvironment.getApplication()).request(DATA_URL + action, params,
                new HttpRequester.ResponseListener() {
                    @Override
                    public void onResponse(int what, JSONObject json) {
                        reply = json;
                    }

                    @Override
                    public void onError(int what, int code) {
                    }
                }, 5);
        for (int i = 0; i < 500 && reply == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply;
    }

    private static void steps(String uid, int step) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        params.put("step", "" + step);
        HttpUtil.postForm("http://api.healthapp.example/index.php/home/data/uploadStepDataByUid", params);
    }

    @Test
    public void membersAndTodaysRankingOfAClub() throws Exception {
        ArrayList<HashMap<String, String>> members = ClubJsonParser.parseMembers(request("getClubMemberBypage"));
        assertEquals(2, members.size());
        assertEquals("Demo", members.get(0).get(ClubJsonParser.memName));
        assertEquals("[Team A]", members.get(0).get(ClubJsonParser.memGroupId));

        steps("1001", 4000);
        steps("1002", 9000);
        ArrayList<HashMap<String, String>> ranks = ClubJsonParser.parseRanking(request("getClubRankDay"), "1");
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new ClubAdapter(RuntimeEnvironment.getApplication(), ranks, R.layout.item_club_rank));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView first = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name);
        assertEquals("Walker", first.getText().toString());
        assertEquals("4000", ranks.get(1).get("step"));
    }

    @Test
    public void matchStatusFollowsItsDates() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject json = new JSONObject().put("status", 0).put("content", new org.json.JSONArray()
                .put(new JSONObject().put("id", 1).put("status", 0).put("start_time", now - 86400 * 2).put("end_time", now + 86400 * 3))
                .put(new JSONObject().put("id", 2).put("status", 0).put("start_time", now - 86400 * 9).put("end_time", now - 86400)));
        ArrayList<HashMap<String, String>> matches = ClubJsonParser.parseMatches(json);
        assertEquals("1", matches.get(0).get("status"));
        assertEquals("3", matches.get(0).get("delay"));
        assertEquals("2", matches.get(1).get("status"));
        assertEquals("images/racepic_150.png", matches.get(1).get(ClubJsonParser.matchImage));

        // a match whose dates are not set yet keeps the list readable
        json.getJSONArray("content").put(0, new JSONObject().put("id", 3).put("status", 0).put("start_time", "").put("end_time", ""));
        assertEquals(0, ClubJsonParser.parseMatches(json).size());
    }
}
