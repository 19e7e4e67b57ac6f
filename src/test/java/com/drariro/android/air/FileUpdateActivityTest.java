package com.drariro.android.air;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.drariro.android.air.ble.BluetoothLeService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FileUpdateActivityTest {

    @Test
    public void asksTheBandServiceToFlashTheFileAndShowsABandThatIsAway() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileUpdateActivity.class)
                .putExtra("url", "/sdcard/Download/air.hex");
        FileUpdateActivity activity = Robolectric.buildActivity(FileUpdateActivity.class, start).setup().get();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent task = sent.get(sent.size() - 1);
        assertEquals(BluetoothLeService.ACTION_CTRL, task.getAction());
        assertEquals(BluetoothLeService.TASK_DFU, task.getIntExtra("task", 0));
        assertEquals("/sdcard/Download/air.hex", task.getStringExtra("path"));

        activity.sendBroadcast(new Intent(BluetoothLeService.ACTION_STATUS).putExtra("status", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.device_status_off),
                ((TextView) activity.findViewById(R.id.status)).getText().toString());
    }
}
