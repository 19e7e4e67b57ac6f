package com.drariro.android.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.drariro.air.ble.BleOptionCallBack;
import com.drariro.air.ble.DrariroGattCallBack;
import com.drariro.air.ble.Parser;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.card.CardPaymentTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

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

    /** The SDK's upgrade, whose native library is not here. */
    @Implements(className = "com.drariro.air.ble.AirDfuAndroid")
    public static class Dfu {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    @Test
    @Config(shadows = {CardPaymentTest.Band.class, Dfu.class})
    public void aBandLostDuringTheUpgradeEndsItAndTakesCommandsOnceBack() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1).get();
        DrariroGattCallBack link = ReflectionHelpers.getField(service, "gattCallBack");
        Parser band = ReflectionHelpers.callConstructor(Parser.class);
        link.onSdkInitOver(band);
        ReflectionHelpers.setField(link, "parser", band);
        CardPaymentTest.giveFrames(band);
        // an upgrade under way, as it is once the band's upgrade notifications are asked for
        ReflectionHelpers.setField(band, "airDfu", ReflectionHelpers.callConstructor(
                Class.forName("com.drariro.air.ble.AirDfuAndroid"), from(Context.class, app),
                from(BleOptionCallBack.class, ReflectionHelpers.getField(band, "bleOptionCallBack")), from(Parser.class, band)));
        ReflectionHelpers.setField(band, "inDfuProgress", true);

        link.onConnectionStateChange(null, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> BluetoothLeService.ACTION_DFU_PROGRESS
                .equals(i.getAction()) && i.getIntExtra("code", 0) == Parser.DFU_ERROR_DEVICE_DISCONNECTED));
        // the band back (the SDK keeps one Parser): its commands go out again
        link.onSdkInitOver(band);
        band.pairDeviceOnce();
        assertTrue(band.anyCmdInQueue());
    }
}
