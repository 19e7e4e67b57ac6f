package com.drariro.android.air.newUi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.drariro.android.air.HomeTab.HomeTabActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    @Test
    public void savesBothAlarmsAndSendsThemToTheBand() {
        HomeTabActivity.deviceConnected = true;
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        ((Switch) alarms.findViewById(R.id.switchAlarm1)).setChecked(true);
        ((Switch) alarms.findViewById(R.id.switchAlarm2)).setChecked(false);
        ((TextView) alarms.findViewById(R.id.tevAlarm1)).setText("07:15");
        ((TextView) alarms.findViewById(R.id.tevAlarm2)).setText("21:40");
        alarms.findViewById(R.id.save).performClick();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent write = sent.get(sent.size() - 1);
        assertEquals("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE", write.getAction());
        assertEquals(7, write.getIntExtra("type", 0));
        // the rows are swapped: the second row is alarm one
        assertArrayEquals(new int[] {0, 21, 40, 1, 7, 15}, write.getIntArrayExtra("param"));
        SettingsStore store = SettingsStore.getInstance(alarms);
        assertEquals("0-21-40-" + write.getIntExtra("w1", -1), store.queryUserValue("air_alarm_one"));
        assertEquals("1-7-15-" + write.getIntExtra("w2", -1), store.queryUserValue("air_alarm_two"));
    }
}
