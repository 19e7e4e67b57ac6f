package com.drariro.android.air;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drariro.android.air.net.SettingsStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AirNewTabTest {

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

        RecyclerView list = (RecyclerView) tab.findViewById(R.id.id_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        String name = tab.getString(R.string.divice_preference_antilost);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.text)).getText().toString())) {
                item.performClick();
            }
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent write = sent.get(sent.size() - 1);
        assertEquals("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE", write.getAction());
        assertEquals(88, write.getIntExtra("type", 0));
        // off by default, so the switch turns it on
        assertArrayEquals(new int[] {1}, write.getIntArrayExtra("param"));
        assertEquals(true, SettingsStore.getInstance(tab).isAntiLostEnabled(false));
    }
}
