package com.drariro.android.air.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drariro.air.ble.BleOptionCallBack;
import com.drariro.air.ble.ConfigTag;
import com.drariro.air.ble.DetailSpData;
import com.drariro.air.ble.HeartRate;
import com.drariro.android.air.R;
import com.drariro.android.air.SettingsActivity;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.DeviceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private BluetoothLeService service;

    private static Intent last(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    /** Starts the service for the band and lets it connect; the band's gatt, offering this service. */
    private BluetoothGatt connect(BluetoothGattService offered) {
        Context app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(BluetoothLeService.class,
                new Intent(app, BluetoothLeService.class).putExtra("address", ADDRESS)).create().startCommand(0, 1).get();
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(offered);
        return gatt;
    }

    @Test
    public void configWriteReachesTheBandAndTheSdkStateIsReported() {
        Context app = RuntimeEnvironment.getApplication();
        connect(new BluetoothGattService(UUID.randomUUID(), 0));

        // The write finds no SDK yet, so the band is connected; the SDK (hidden UUIDs, no native
        // library) then refuses it before any command goes out, and the state is reported.
        app.sendBroadcast(new Intent(BluetoothLeService.ACTION_CONFIG_WRITE).putExtra("type", 88)
                .putExtra("param", new int[]{1}));
        ShadowLooper.idleMainLooper();
        assertEquals(915, last(BluetoothLeService.ACTION_READ_PROGRESS).getIntExtra("KEY", 0));
        assertEquals(0, last(BluetoothLeService.ACTION_STATUS).getIntExtra("status", -1));
    }

    @Test
    public void theBandsHistoryIsKeptUnsentForUploadAndTheScreensAreTold() {
        service = Robolectric.buildService(BluetoothLeService.class).create().get();
        BleOptionCallBack band = ReflectionHelpers.getField(service, "callBack");
        band.receiveHisSpDataCall("2026-12-14", 8000, 5600, 300);
        DetailSpData hour = new DetailSpData();
        hour.year = 2026;
        hour.month = 12;
        hour.day = 14;
        hour.hour = 9;
        hour.step = new int[] {100, 200, 300};
        band.receiveDetailSpDataCall(hour, 40, new byte[0]);
        byte[] day = new byte[24];
        day[8] = 72;
        band.receiveHeartRateDatas(new ArrayList<>(Arrays.asList(new HeartRate(2026, 12, 14, day))));
        band.receiveHeartRateDatas(null);

        DeviceStore store = new DeviceStore(service);
        assertEquals(8000, store.getStepRecords().get(0).step);
        assertEquals(300, store.getDayStepSegments("2026-12-14")[29]);
        assertEquals("2026-12-14", store.getRawDataRecord("2026-12-14").time);
        assertEquals(40, last(BluetoothLeService.ACTION_READ_PROGRESS).getIntExtra("PRO", 0));
        assertEquals(72f, store.getHeartRateRecords().get(0).value, 0);
        assertEquals(72, store.getHeartRateDetail("2026-12-14")[8 * 12]);
        assertEquals(1, last(BluetoothLeService.ACTION_HR_CHANGED).getIntExtra("type", 0));
    }

    @Test
    public void theFirmwareCardAndWechatServiceTheBandReportsShowTheirScreens() {
        Context app = RuntimeEnvironment.getApplication();
        new DeviceStore(app).saveDevice(ADDRESS, "homepanel_step", 0);
        connect(new BluetoothGattService(UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb"), 0));
        app.sendBroadcast(new Intent(BluetoothLeService.ACTION_MANAGE));
        ShadowLooper.idleMainLooper();
        HashMap<ConfigTag, Object> config = new HashMap<>();
        config.put(ConfigTag.TAG_SOFTWARE_VEERSION, "AIR7205J v3.1");
        config.put(ConfigTag.TAG_CTRL_SEPOWER, false);
        ReflectionHelpers.<BleOptionCallBack>getField(service, "callBack").receiveDeviceConfigInfo(config);

        SettingsStore settings = SettingsStore.getInstance(app);
        assertEquals("AIR7205J v3.1", settings.getHexVersion());
        assertTrue(settings.isKsSupported());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wechat_h).getVisibility());
    }
}
