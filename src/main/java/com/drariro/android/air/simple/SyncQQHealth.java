package com.drariro.android.air.simple;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drariro.android.air.R;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;

/**
 * QQ Health: the server hands the day's steps on to QQ Health when they are uploaded for an
 * account bound to QQ. The screen shows the binding and the last hand-over, and syncs on demand.
 */
public class SyncQQHealth extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_qq_health);
        SettingsStore store = SettingsStore.getInstance(this);
        boolean bound = !TextUtils.isEmpty(store.getQqOpenid());
        ((TextView) findViewById(R.id.msg)).setText(bound
                ? getString(R.string.qq_health_bound, store.getNameOfSn(),
                        getSharedPreferences("com.drariro.android.lovewalk.preferences", 0).getString("qq_last", "-"))
                : getString(R.string.nobind));
        View syncButton = findViewById(R.id.sync);
        syncButton.setEnabled(bound);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sync(SyncQQHealth.this);
            }
        });
    }

    /** Uploads today's steps again, which the server hands on to QQ Health. */
    public static void sync(Context context) {
        Object[] day = new DeviceStore(context).getDaySteps(DateUtil.getCurrentDate());
        if (day != null) {
            ServerApi.uploadStepDataByUid(context, null, ((Number) day[0]).longValue(), ((Number) day[2]).longValue(),
                    ((Number) day[1]).longValue());
        }
    }
}
