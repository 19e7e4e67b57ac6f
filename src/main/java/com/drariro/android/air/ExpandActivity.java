package com.drariro.android.air;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;

import java.util.ArrayList;

/**
 * The step records behind the step chart, opened from MPDataActivity's title action: one row a
 * day over the last 90 days with its steps, distance and calories.
 */
public class ExpandActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expand);
        ((TextView) findViewById(R.id.actiontitle)).setText(R.string.step_records);
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String today = DateUtil.getCurrentDate();
        Cursor cursor = new DeviceStore(this).queryStepRange(DialogUtils.offsetDate(today, -90).toString(), today);
        ArrayList<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(getString(R.string.step_record_row, cursor.getString(cursor.getColumnIndex("date")),
                    cursor.getInt(cursor.getColumnIndex("step")), cursor.getInt(cursor.getColumnIndex("distance")),
                    cursor.getInt(cursor.getColumnIndex("calorie"))));
        }
        cursor.close();
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
