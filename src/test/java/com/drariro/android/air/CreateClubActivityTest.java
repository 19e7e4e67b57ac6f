package com.drariro.android.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import com.drariro.android.air.NewUiClub.ClubJsonParser;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A manager creates a club and a competition in it; the hall and the club's list hold them. */
@RunWith(RobolectricTestRunner.class)
public class CreateClubActivityTest {
    private final BackendServer server = LoginActivityTest.startBackend();

    @Before
    public void logIn() throws Exception {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setUserId(1001);
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setSessionId("session1001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types the texts into the views of the given ids, saves, and waits for the screen to close. */
    static void fillAndSave(Activity screen, int[] ids, String... texts) throws Exception {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(texts[i]);
        }
        screen.findViewById(R.id.save).performClick();
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not saved", screen.isFinishing());
    }

    private static JSONObject get(String action, String clubId) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("session", "session1001");
        params.put("clubid", clubId);
        return new JSONObject(HttpUtil.postForm("http://api.healthapp.example/index.php/home/data/" + action, params));
    }

    @Test
    public void createdClubIsInTheHallWithItsCompetition() throws Exception {
        fillAndSave(Robolectric.buildActivity(CreateClubActivity.class).setup().get(),
                new int[]{R.id.name, R.id.city}, "River Runners", "Shanghai");
        ArrayList<HashMap<String, String>> hall = ClubJsonParser.parseClubs(get("getAllClub", null));
        assertEquals("River Runners", hall.get(1).get("clubname"));
        assertEquals("1", hall.get(1).get("membernum"));

        String clubId = hall.get(1).get("clubid");
        fillAndSave(Robolectric.buildActivity(CreateMatchActivity.class, new Intent().putExtra("clubid", clubId)).setup().get(),
                new int[]{R.id.mtitle, R.id.start, R.id.end}, "May Steps", "2024-05-01", "2099-05-31");
        ArrayList<HashMap<String, String>> matches = ClubJsonParser.parseMatches(get("getClubMatch", clubId));
        assertEquals("May Steps", matches.get(0).get(ClubJsonParser.matchName));
        assertEquals("1", matches.get(0).get("status"));
    }
}
