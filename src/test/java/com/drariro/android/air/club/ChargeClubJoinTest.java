package com.drariro.android.air.club;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import backend.BackendServer;

import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChargeClubJoinTest {

    private static String post(String action, String... pairs) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return HttpUtil.postForm("http://api.healthapp.example/index.php/home/data/" + action, params);
    }

    private static void waitForRows(ListView list, int rows) throws Exception {
        for (int i = 0; i < 500 && list.getAdapter().getCount() != rows; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void managerAcceptsARequestToJoinAClosedClub() throws Exception {
        BackendServer server = LoginActivityTest.startBackend();
        post("createClub", "session", "session1001", "name", "Quiet", "ispublic", "0");
        post("joinClub", "uid", "1002", "clubid", "2");
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setSessionId("session1001");

        ChargeClubJoin screen = Robolectric.buildActivity(ChargeClubJoin.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitForRows(list, 1);
        assertEquals("Walker → Quiet", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRows(list, 0);
        assertEquals(2, new JSONObject(post("getClubDetail", "session", "session1001", "clubid", "2"))
                .getJSONObject("content").getInt("membernum"));
        server.stop();
    }
}
