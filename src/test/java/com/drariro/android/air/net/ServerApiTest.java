package com.drariro.android.air.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import backend.BackendServer;



import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.drariro.android.air.user.LoginActivityTest;

/** The network issue's jobs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private final BackendServer server = LoginActivityTest.startBackend();
    private JSONObject reply;
    private final HttpRequester.ResponseListener listener = new HttpRequester.ResponseListener() {
        @Override
        public void onResponse(int what, JSONObject json) {
            reply = json;
        }

        @Override
        public void onError(int what, int code) {
        }
    };

    @After
    public void stopServer() {
        server.stop();
    }

    private JSONObject await() throws Exception {
        for (int i = 0; i < 500 && reply == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply;
    }

    @Test
    public void keepAliveGuideForThePhonesMaker() throws Exception {
        ServerApi.checkDevicePermission(RuntimeEnvironment.getApplication(), Build.MANUFACTURER, listener);
        JSONObject guide = await();
        assertNotNull(guide);
        assertEquals("com.android.settings", guide.getString("packetName"));
    }

    @Test
    public void spo2AndTemperatureReachTheServer() throws Exception {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setUserId(1001);
        ServerApi.uploadSpo2Value(RuntimeEnvironment.getApplication(), listener, 72, 97, 1700000000000L);
        assertNotNull(await());
        JSONObject spo2 = server.records("spo2").getJSONObject(0);
        assertEquals("97", spo2.getString("spo2"));
        assertEquals("1700000000", spo2.getString("date"));
        ServerApi.uploadTemperatureValue("session1001", new byte[]{1, 2, 3});
        assertEquals(3, server.records("temperature").getJSONObject(0).getInt("bytes"));
    }
}
