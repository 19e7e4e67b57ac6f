package com.drariro.android.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.drariro.android.air.NewUiClub.ClubJobsTest;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.DeviceStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Binding a device: the kinds not yet bound are listed, and one is bound by its id on the server. */
@RunWith(RobolectricTestRunner.class)
public class SportsDeviceTest {
    private final BackendServer server = LoginActivityTest.startBackend();

    @Before
    public void logIn() throws Exception {
        ClubJobsTest.login("demo@example.com", "demo123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void unboundKindsAreListedAndOneIsBoundByManualId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final DeviceStore store = new DeviceStore(app);
        store.saveDevice("00:11:22:33:44:EC", "dhomepanel_ecg", 0);
        final SportsDevice activity = Robolectric.buildActivity(SportsDevice.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.set_listView1);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        View bloodPressure = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.proname)).getText().toString();
            names.add(name);
            if (name.equals(app.getString(R.string.deviceBp))) {
                bloodPressure = row;
            }
        }
        assertFalse(names.contains(app.getString(R.string.deviceEcg)));
        assertTrue(names.contains(app.getString(R.string.deviceSpo2)));

        bloodPressure.findViewById(R.id.open).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog manual = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) manual.findViewById(R.id.edittext1)).setText("828100000000001");
        manual.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ClubJobsTest.await(() -> activity.isFinishing());
        assertEquals("828100000000001", store.getDeviceAddress("chomepanel_bp"));
        assertEquals(SportsDevice.RESULT_CODE, shadowOf(activity).getResultCode());
    }
}
