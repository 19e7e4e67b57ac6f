package com.drariro.android.air;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.BackendServer;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.drariro.android.air.HomeTab.HomeTabActivity;
import com.drariro.android.air.NewUiClub.ClubJobsTest;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.BindedDeviceActivity;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.DeviceStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AirNewTabTest {

    /** The item of the band's grid with this name. */
    public static View item(AirNewTab tab, String name) {
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.id_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.text)).getText().toString())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void showsTheBandStatusAndWritesTheAntiLostToggle() {
        AirNewTab tab = Robolectric.buildActivity(AirNewTab.class).setup().get();
        tab.sendBroadcast(new Intent("com.drariro.android.air.ble.LovefitAir.AIR_RSSI_STATUS")
                .putExtra("status", 1).putExtra("rssi_c", -60).putExtra("rssi_a", -70)
                .putExtra("device_battery", 80));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("-60/-70", ((TextView) tab.findViewById(R.id.rssi)).getText().toString());
        assertEquals("80%", ((TextView) tab.findViewById(R.id.battery)).getText().toString());
        assertEquals(tab.getString(R.string.device_status_on),
                ((TextView) tab.findViewById(R.id.connect)).getText().toString());

        item(tab, tab.getString(R.string.divice_preference_antilost)).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent write = sent.get(sent.size() - 1);
        assertEquals("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE", write.getAction());
        assertEquals(88, write.getIntExtra("type", 0));
        // off by default, so the switch turns it on
        assertArrayEquals(new int[] {1}, write.getIntArrayExtra("param"));
        assertEquals(true, SettingsStore.getInstance(tab).isAntiLostEnabled(false));
    }

    @Test
    public void theAntiLostDelayIsKeptForTheNextTimeTheDialogOpens() {
        AirNewTab tab = Robolectric.buildActivity(AirNewTab.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        String name = tab.getString(R.string.divice_preference_antilost);
        item(tab, name).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(100);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        item(tab, name).performLongClick();
        assertEquals(100, ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void newerFirmwareIsDownloadedFromTheServerForTheUpdateScreen() throws Exception {
        BackendServer backend = LoginActivityTest.startBackend();
        try {
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setHexVersion("Air v3.1");
            AirNewTab tab = Robolectric.buildActivity(AirNewTab.class).setup().get();
            tab.findViewById(R.id.checkupdatenow).performClick();
            Intent next = null;
            for (int i = 0; i < 300 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
                if (offer != null && offer.isShowing() && offer.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                    offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Thread.sleep(10);
            }
            assertEquals(FileUpdateActivity.class.getName(), next.getComponent().getClassName());
            String hex = new String(Files.readAllBytes(Paths.get(next.getStringExtra("url"))), "UTF-8");
            assertTrue(hex.endsWith(":00000001FF\n"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void theDeviceImageAskedForByTheBandsNameIsSavedAndShown() throws Exception {
        BackendServer backend = LoginActivityTest.startBackend();
        try {
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setAirName("快步3");
            new DeviceStore(RuntimeEnvironment.getApplication()).saveDevice("00:11:22:33:44:B3", "homepanel_step", 0);
            // the device list asks for the band's image by its name
            Robolectric.buildActivity(BindedDeviceActivity.class).setup();
            ClubJobsTest.await(() -> new File(HomeTabActivity.getDeviceImagePath()).isFile());

            ImageView icon = (ImageView) Robolectric.buildActivity(AirNewTab.class).setup().get().findViewById(R.id.icon);
            ClubJobsTest.await(() -> icon.getDrawable() != null && icon.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        } finally {
            backend.stop();
        }
    }
}
