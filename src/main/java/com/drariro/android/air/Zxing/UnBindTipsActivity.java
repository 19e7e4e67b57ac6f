/*
 * Confirmation screen for unbinding the device. The title bar's back button just leaves. The
 * unbind button stops BluetoothLeService, deletes the stored "homepanel_step" device entry, resets
 * the saved device settings (name, version and flags) to empty, false or 0, and closes the screen.
 */
package com.drariro.android.air.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drariro.android.air.R;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.TitleBar;

/**
 * 删除确认页
 */
public class UnBindTipsActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind_tips);
        new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, null).setTitle(R.string.about_unbind);
        findViewById(R.id.unbindAnyWay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service is stopped before the stored device and its settings are cleared.
                stopService(new Intent(UnBindTipsActivity.this, BluetoothLeService.class));

                new DeviceStore(UnBindTipsActivity.this).deleteDevice("homepanel_step");
                SettingsStore.getInstance(UnBindTipsActivity.this).setKsEnabled(false);
                SettingsStore.getInstance(UnBindTipsActivity.this).setAirName("");
                SettingsStore.getInstance(UnBindTipsActivity.this).setHexVersion("");
                SettingsStore.getInstance(UnBindTipsActivity.this).setWechatPro(false);
                SettingsStore.getInstance(UnBindTipsActivity.this).setFunFlag(0);

                // Only finishes this screen; no result is returned to the caller.
                finish();
            }
        });
    }
}
