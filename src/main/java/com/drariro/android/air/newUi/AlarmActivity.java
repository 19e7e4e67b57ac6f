/*
 * Lets the user edit two alarms, each with an on/off switch, an HH:MM time and a set of weekdays,
 * and pushes them to the BLE layer. onCreate loads both alarms from SettingsStore into the two
 * on-screen rows, with the rows swapped so the first row holds "air_alarm_two". Saving goes
 * submitAlarms to writeAlarmConfig, which packs the switches, times and day masks into a
 * CONFIG_WRITE broadcast and writes them back to SettingsStore. The progress dialog opened on save
 * stays up until configAckReceiver sees the write-config ack. Saving is refused with a toast while
 * HomeTabActivity.deviceConnected is false.
 */
package com.drariro.android.air.newUi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.drariro.android.air.HomeTab.HomeTabActivity;
import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.ReceiverUtil;
import com.drariro.android.air.util.TitleBar;

/**
 * Also serves as the shared checked-change listener for all fourteen weekday check boxes, seven in
 * each panel.
 */
public class AlarmActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Created only by the save click; null until then, which is why the receiver checks it before
     * dismissing.
     */
    ProgressDialog progressDialog;
    /**
     * Used as the text color of unchecked day boxes and as the fill for the drawables built in
     * onCreate.
     */
    int titleColor;

    /**
     * Keeps each day box's text readable against its background: white when checked, titleColor
     * when not. It also fires during onCreate for boxes whose loaded state differs from their
     * current one.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        System.out.println(buttonView.getId());
        changed = true;
        if (!isChecked) {
            buttonView.setTextColor(titleColor);
        } else {
            buttonView.setTextColor(Color.WHITE);
        }
    }

    private LinearLayout weekPanel1, weekPanel2;
    private Switch alarmSwitch1, alarmSwitch2;
    private TextView alarmTime1, alarmTime2;
    private Button saveButton;
    private boolean changed = false;
    /**
     * dayMasks[i] equals 1 << (6 - i), the same bit that onCreate reads for index i. Index 0 maps
     * to 64 and index 6 maps to 1.
     */
    int[] dayMasks = {64, 32, 16, 8, 4, 2, 1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_alarm);
        titleColor = getResources().getColor(R.color.title_bar);

        // Converts 8 dp to pixels for the shadow under the two alarm rows.
        int dip_e = DialogUtils.dpToPx(AlarmActivity.this, 8f);
        ViewCompat.setElevation(findViewById(R.id.r1), dip_e);
        ViewCompat.setElevation(findViewById(R.id.r2), dip_e);

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setBackground(DialogUtils.createRoundedDrawable(this, titleColor, 2.5f));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is false, nothing is written to SettingsStore either, because the
                // store update happens only inside writeAlarmConfig.
                if (HomeTabActivity.deviceConnected) {
                    progressDialog = DialogUtils.showProgressDialog(AlarmActivity.this, true, getString(R.string.data_wait), null);
                    submitAlarms();
                } else {
                    Toast.makeText(AlarmActivity.this, getString(R.string.device_status_off), Toast.LENGTH_SHORT).show();
                }
            }
        });

        TitleBar titleBar = new TitleBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        titleBar.setTitle(R.string.novoice_alarm);
        titleBar.setLeftIcon(R.drawable.ic_top_arrow);

        weekPanel1 = (LinearLayout) findViewById(R.id.panel1);
        weekPanel2 = (LinearLayout) findViewById(R.id.panel2);
        alarmSwitch1 = (Switch) findViewById(R.id.switchAlarm1);
        alarmSwitch2 = (Switch) findViewById(R.id.switchAlarm2);
        alarmTime1 = (TextView) findViewById(R.id.tevAlarm1);
        alarmTime2 = (TextView) findViewById(R.id.tevAlarm2);
        alarmTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(alarmTime1);
            }
        });
        alarmTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(alarmTime2);
            }
        });

        String alarm1Schedule = "air_alarm_one";
        String alarm2Schedule = "air_alarm_two";

        // Indexes 0 to 3 of each result are read as the enabled flag ("1" means on), hour, minute
        // and weekday mask. Integer.valueOf throws if any of them is not numeric.
        String[] one = SettingsStore.getInstance(this).parseFourPartSetting(alarm1Schedule);
        String[] two = SettingsStore.getInstance(this).parseFourPartSetting(alarm2Schedule);

        alarmTime1.setTypeface(DrariroApplication.typeface);
        alarmTime2.setTypeface(DrariroApplication.typeface);

        // The first row shows the "two" setting, the second row the "one" setting.
        alarmTime1.setText(String.format("%02d", Integer.valueOf(two[1])) + ":" + String.format("%02d", Integer.valueOf(two[2])));
        // Each part is zero-padded to two digits, so hour "7" and minute "5" show as "07:05".
        // submitAlarms and showTimePicker split this text on ":".
        alarmTime2.setText(String.format("%02d", Integer.valueOf(one[1])) + ":" + String.format("%02d", Integer.valueOf(one[2])));

        alarmSwitch1.setChecked("1".equals(two[0]));
        alarmSwitch2.setChecked("1".equals(one[0]));

        ((GradientDrawable) getResources().getDrawable(R.drawable.shape_circle_white)).setColor(titleColor);
        // The mask from "two" drives the first panel and the mask from "one" drives the second,
        // matching the row swap above.
        int notifySetting1 = Integer.valueOf(two[3]);
        int notifySetting2 = Integer.valueOf(one[3]);
        System.out.println(notifySetting1 + "/" + notifySetting2);

        // Bit (6 - index) of the stored mask tells whether the day at that index is selected.
        for (int a1 = 0; a1 < weekPanel1.getChildCount(); a1++) {
            // The loop assumes each panel child is a LinearLayout whose first child is the day
            // CheckBox. writeAlarmConfig walks the panels the same way.
            LinearLayout l = (LinearLayout) weekPanel1.getChildAt(a1);
            CheckBox cb = (CheckBox) l.getChildAt(0);
            cb.setBackground(DialogUtils.createCheckBoxBackground(this, titleColor, 333f));
            cb.setOnCheckedChangeListener(this);
            // Example: mask 96 (64 + 32). At index 1, 96 >> 5 is 3, and 3 & 1 is 1, so the box is
            // checked. At index 2, 96 >> 4 is 6, and 6 & 1 is 0, so it is unchecked.
            int masked = (notifySetting1 >> (6 - a1)) & 1;
            // The color is set directly because setChecked calls the listener only when the state
            // actually changes.
            cb.setTextColor(masked == 1 ? Color.WHITE : titleColor);
            cb.setChecked(masked == 1);
        }
        for (int a1 = 0; a1 < weekPanel2.getChildCount(); a1++) {
            LinearLayout l = (LinearLayout) weekPanel2.getChildAt(a1);
            CheckBox cb = (CheckBox) l.getChildAt(0);
            cb.setBackground(DialogUtils.createCheckBoxBackground(this, titleColor, 333f));
            cb.setOnCheckedChangeListener(this);
            int masked = (notifySetting2 >> (6 - a1)) & 1;
            cb.setTextColor(masked == 1 ? Color.WHITE : titleColor);
            cb.setChecked(masked == 1);
        }

        // The receiver reacts only to the write-config ack. The RSSI action is accepted but has no
        // effect.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drariro.android.air.ble.LovefitAir.AIR_RSSI_STATUS");
        intentFilter.addAction("com.drariro.android.air.ble_ACTION_WRITE_CONFIG_ACK");
        ReceiverUtil.registerForApp(this, configAckReceiver, intentFilter);
        if (HomeTabActivity.deviceConnected) {
            // Sends a type-0 config write as soon as the screen opens, but only while connected.
            sendConfigReset();
        } else {
            Toast.makeText(this, getString(R.string.device_status_off), Toast.LENGTH_SHORT).show();
        }


        // A switched-off alarm gets a disabled time field, so its time cannot be picked.
        alarmSwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarmTime1.setEnabled(isChecked);
            }
        });


        alarmSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarmTime2.setEnabled(isChecked);
            }
        });
        alarmSwitch1.setChecked("1".equals(two[0]));
        alarmSwitch2.setChecked("1".equals(one[0]));

    }

    private BroadcastReceiver configAckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            action.equals("com.drariro.android.air.ble.LovefitAir.AIR_RSSI_STATUS");
            // The ack closes the dialog opened by the save click. The isShowing check covers acks
            // that arrive after the dialog is already gone or when no save was made.
            if (action.equals("com.drariro.android.air.ble_ACTION_WRITE_CONFIG_ACK")) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(configAckReceiver);
        super.onDestroy();
    }

    /**
     * Builds the six-slot parameter array. Slots 0 to 2 come from the second row (the "one" alarm)
     * and slots 3 to 5 from the first row (the "two" alarm). Example: second row switched on at
     * "07:45" gives slots 0 to 2 of 1, 7, 45.
     */
    private void submitAlarms() {

        int alarm1 = alarmSwitch2.isChecked() ? 1 : 0;
        int alarm2 = alarmSwitch1.isChecked() ? 1 : 0;
        int[] alarmParam = new int[6];

        try {
            String[] t1 = alarmTime2.getText().toString().split(":");
            alarmParam[0] = alarm1;
            alarmParam[1] = Integer.parseInt(t1[0]);
            alarmParam[2] = Integer.parseInt(t1[1]);
        } catch (Exception e) {
            alarmParam[0] = 0;
            alarmParam[1] = 8;
            alarmParam[2] = 30;
            e.printStackTrace();
        }
        try {
            String[] t1 = alarmTime1.getText().toString().split(":");
            alarmParam[3] = alarm2;
            alarmParam[4] = Integer.parseInt(t1[0]);
            alarmParam[5] = Integer.parseInt(t1[1]);
        } catch (Exception e) {
            alarmParam[3] = 0;
            alarmParam[4] = 8;
            alarmParam[5] = 30;
            e.printStackTrace();
        }
        writeAlarmConfig(alarmParam);
    }

    /**
     * Sends a type-7 CONFIG_WRITE broadcast carrying the six-slot array and two weekday masks,
     * then persists both alarms. The masks are rebuilt from the check boxes here, not passed in.
     */
    void writeAlarmConfig(int[] param1) {


        int[] param = param1;
        Intent intent = new Intent();
        intent.setAction("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE");
        intent.putExtra("type", 7);
        intent.putExtra("param", param);
        int notifySettings1 = 0;
        // ORs the bit of every checked day. Example: boxes 0 and 2 checked give 64 | 16 = 80.
        for (int a1 = 0; a1 < weekPanel1.getChildCount(); a1++) {
            LinearLayout l = (LinearLayout) weekPanel1.getChildAt(a1);
            CheckBox checkBox = (CheckBox) l.getChildAt(0);
            if (checkBox.isChecked()) {
                notifySettings1 |= dayMasks[a1];
            }
        }
        int notifySettings2 = 0;
        for (int a1 = 0; a1 < weekPanel2.getChildCount(); a1++) {
            LinearLayout l = (LinearLayout) weekPanel2.getChildAt(a1);
            CheckBox checkBox = (CheckBox) l.getChildAt(0);
            if (checkBox.isChecked()) {
                notifySettings2 |= dayMasks[a1];
            }
        }
        // w1 carries the second panel's mask and pairs with slots 0 to 2. w2 carries the first
        // panel's mask and pairs with slots 3 to 5.
        intent.putExtra("w1", notifySettings2);
        intent.putExtra("w2", notifySettings1);
        System.out.println(notifySettings1 + "/" + notifySettings2);
        String alarm1Schedule = "air_alarm_one";
        String alarm2Schedule = "air_alarm_two";
        // Both schedules are stored before the broadcast goes out, so the settings are saved even
        // if no ack ever arrives.
        SettingsStore.getInstance(this).setAlarmSchedule(alarm1Schedule, param[0] == 1, param[1], param[2], notifySettings2);
        SettingsStore.getInstance(this).setAlarmSchedule(alarm2Schedule, param[3] == 1, param[4], param[5], notifySettings1);
        sendBroadcast(intent);
    }

    /**
     * Broadcasts a type-0 CONFIG_WRITE with the single parameter 0.
     */
    void sendConfigReset() {
        {
            Intent intent = new Intent();
            intent.setAction("com.drariro.android.air.ble.LovefitAir.CONFIG_WRITE");
            intent.putExtra("type", 0);
            int[] param = {0};
            intent.putExtra("param", param);
            sendBroadcast(intent);
        }
    }

    /**
     * Opens a 24-hour picker seeded from the field's current "HH:MM", or 08:30 when the text has
     * no colon. The chosen time is written back zero-padded, e.g. 9 and 5 become "09:05".
     */
    private void showTimePicker(final TextView textView) {
        String alarm = "08:30";
        if (textView.getText().toString().contains(":")) {
            alarm = textView.getText().toString();
        }
        String[] ai = alarm.split(":");


        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                textView.setText(String.format("%02d:%02d", hourOfDay, minute));
            }
        }, Integer.valueOf(ai[0]), Integer.valueOf(ai[1]), true).show();
    }

}
