package com.drariro.android.air.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;



import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.drariro.android.air.user.LoginActivityTest;

@RunWith(RobolectricTestRunner.class)
public class ServerApiDfuTest {

    private static JSONObject check(String version) throws InterruptedException {
        final JSONObject[] reply = new JSONObject[1];
        ServerApi.checkDfu(RuntimeEnvironment.getApplication(), new HttpRequester.ResponseListener() {
            @Override
            public void onResponse(int what, JSONObject json) {
                reply[0] = json;
            }

            @Override
            public void onError(int what, int code) {
                reply[0] = new JSONObject();
            }
        }, "Air", version);
        for (int i = 0; i < 300 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply[0];
    }

    @Test
    public void offersNewerFirmwareOnly() throws Exception {
        BackendServer backend = LoginActivityTest.startBackend();
        try {
            JSONObject update = check("3.1");
            assertEquals(0, update.getInt("status"));
            assertEquals("3.3", update.getJSONObject("content").getString("lastVersion"));
            assertEquals(1, check("3.3").getInt("status"));
        } finally {
            backend.stop();
        }
    }
}
