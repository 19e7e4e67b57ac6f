package com.drariro.android.air;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drariro.air.ble.Parser;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.util.ReceiverUtil;

/**
 * Flashes the band's firmware from a .hex file (extra "url", a local path) through the band
 * service and the SDK's DFU, showing its progress.
 */
public class FileUpdateActivity extends Activity {
    private ProgressBar progressBar;
    private TextView statusView;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothLeService.ACTION_STATUS.equals(intent.getAction())) {
                if (intent.getIntExtra("status", 0) != 1) {
                    statusView.setText(R.string.device_status_off);
                }
                return;
            }
            int code = intent.getIntExtra("code", 0);
            progressBar.setProgress(intent.getIntExtra("progress", 0));
            if (code == Parser.DFU_PROCESS_DFU_SUCCESSFUL) {
                statusView.setText(R.string.upgrade_success);
            } else if (code < Parser.DFU_PROCESS_TRANS_DATA) {
                statusView.setText(getString(R.string.upgrade_failed, code));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_update);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        statusView = (TextView) findViewById(R.id.status);
        statusView.setText(getIntent().getStringExtra("url"));
        IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_DFU_PROGRESS);
        filter.addAction(BluetoothLeService.ACTION_STATUS);
        ReceiverUtil.registerForApp(this, receiver, filter);
        BluetoothLeService.startUpgrade(this, getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
