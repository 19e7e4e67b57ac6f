package com.drariro.android.air.newUi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import backend.BackendServer;

import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.HttpUtil;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** My devices: the bound devices are listed by kind, and one is unbound, on the server too where it is bound there. */
@RunWith(RobolectricTestRunner.class)
public class BindedDeviceActivityTest {

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(new FrameLayout(list.getContext()), 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).itemView.findViewById(R.id.name_set_device)).getText().toString();
    }

    @Test
    public void boundDevicesAreListedAndOneIsUnbound() {
        Context app = RuntimeEnvironment.getApplication();
        DeviceStore store = new DeviceStore(app);
        store.saveDevice("00:11:22:33:44:EC", "dhomepanel_ecg", 0);
        store.saveDevice("00:11:22:33:44:FA", "ghomepanel_weight", 1);
        BindedDeviceActivity activity = Robolectric.buildActivity(BindedDeviceActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

        // panel-key order; subkey 1 is the fat scale
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.deviceEcg), name(list, 0));
        assertEquals(app.getString(R.string.setting_device_lovefit_scale_fat), name(list, 1));

        row(list, 0).itemView.findViewById(R.id.change_device).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("", store.getDeviceAddress("dhomepanel_ecg"));
        assertEquals("00:11:22:33:44:FA", store.getDeviceAddress("ghomepanel_weight"));
    }

    @Test
    public void aBloodPressureMonitorIsResetOnTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackendServer server = LoginActivityTest.startBackend();
        try {
            SettingsStore.getInstance(app).setSessionId("session1001");
            HashMap<String, String> bind = new HashMap<>();
            bind.put("session", "session1001");
            bind.put("devicetype", "0");
            bind.put("deviceid", "7280001");
            HttpUtil.postForm("http://api.healthapp.example/index.php/home/user/setUserDevice3", bind);
            new DeviceStore(app).saveDevice("7280001", "chomepanel_bp", 0);
            BindedDeviceActivity activity = Robolectric.buildActivity(BindedDeviceActivity.class).setup().get();
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

            row(list, 0).itemView.findViewById(R.id.change_device).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            SocialTestBase.await(() -> list.getAdapter().getItemCount() == 0);

            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals(0, server.records("devices").length());
            assertEquals("", new DeviceStore(app).getDeviceAddress("chomepanel_bp"));
        } finally {
            server.stop();
        }
    }
}
