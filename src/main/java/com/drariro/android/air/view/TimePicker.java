/*
 * Combines an hour picker, a minute picker and an am/pm label switcher into a time picker that
 * mirrors its selection in a Calendar. The constructor inflates the layout and wires both pickers,
 * so each change writes the Calendar and reports hour and minute to the optional listener. It then
 * calls updateDisplay to load the Calendar into the pickers. updateDisplay picks the 0–23 or 1–12
 * hour range from the 24-hour flag, and setCalendar is the path that reloads the pickers. Tapping
 * the switcher toggles am/pm.
 */
package com.drariro.android.air.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import com.drariro.android.air.R;

import java.util.Calendar;

/**
 * Time picker
 */
public class TimePicker extends FrameLayout implements View.OnClickListener {

    /**
     * On time changed listener
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(int hour, int min);
    }

    /**
     * Context
     */
    private Context context;

    /**
     * Calendar
     */
    private Calendar calendar;

    /**
     * hour picker view
     */
    private NumberPicker hourPicker;

    /**
     * minute picker view
     */
    private NumberPicker minutePicker;

    /**
     * flag mark for time
     */
    private TextSwitcher amPmSwitcher;

    /**
     * flag for am/pm
     */
    boolean isAm = true;

    /**
     * flag for 24 hour
     */
    boolean is24Hour;

    /**
     * time changed listener
     */
    OnTimeChangedListener onTimeChangedListener;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        calendar = Calendar.getInstance();
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the picker layout into this frame; the three findViewById lookups below depend
        // on ids defined in it.
        layoutInflater.inflate(R.layout.time_picker, this, true);
        hourPicker = (NumberPicker) findViewById(R.id.time_hours);
        minutePicker = (NumberPicker) findViewById(R.id.time_minutes);
        amPmSwitcher = (TextSwitcher) findViewById(R.id.time_switcher);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(NumberPicker.TIME_FORMATTER);
        hourPicker.setFormatter(NumberPicker.TIME_FORMATTER);
        // Starts from the device's 24-hour setting; setIs24Hour can override it.
        is24Hour = DateFormat.is24HourFormat(context);
        amPmSwitcher.setOnClickListener(this);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Updates the calendar and notifies onTimeChangedListener with the raw hour picker value.
                calendar.set(Calendar.MINUTE, newVal);
                if (onTimeChangedListener != null)
                    onTimeChangedListener.onTimeChanged(hourPicker.getValue(), newVal);
            }
        });
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Reports the raw picker value, so in 12-hour mode the listener sees 1–12 with no
                // am/pm.
                calendar.set(Calendar.HOUR, newVal);
                if (onTimeChangedListener != null)
                    onTimeChangedListener.onTimeChanged(newVal, minutePicker.getValue());
            }
        });
        updateDisplay();
    }

    public int getHour() {
        return hourPicker.getValue();
    }

    /**
     * Converts to 0–23. In 12-hour mode, 12 am gives 12 % 12 + 0 = 0, 12 pm gives 0 + 12 = 12, and
     * 3 pm gives 3 + 12 = 15.
     */
    public int getHourOfDay() {
        if (is24Hour) return hourPicker.getValue();
        return hourPicker.getValue() % 12 + (isAm ? 0 : 12);
    }

    /**
     * Reads the Calendar rather than the minute picker. The minute listener writes the Calendar
     * and updateDisplay writes the picker from it, which keeps the two in step.
     */
    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Minutes are not zero-padded, so 9 and 5 give "9:5 pm". The am/pm suffix is added only in
     * 12-hour mode.
     */
    public String getTime() {
        if (is24Hour) return hourPicker.getValue() + ":" + minutePicker.getValue();
        return hourPicker.getValue() + ":" + minutePicker.getValue() + " " + (isAm ? "am" : "pm");
    }

    public boolean is24HourMode() {
        return this.is24Hour;
    }

    @Override
    public void onClick(View view) {
        // Toggles am/pm, rolls the Calendar hour by 12 and relabels the switcher. The hour picker
        // and the listener are not touched.
        isAm = !isAm;
        if (isAm) {
            calendar.roll(Calendar.HOUR, -12);
            amPmSwitcher.setText("am");
        } else {
            calendar.roll(Calendar.HOUR, 12);
            amPmSwitcher.setText("pm");
        }
    }

    /**
     * 设置时间
     */
    public void setCalendar(Calendar calendar) {
        // Copies only hour of day and minute, so this picker's own date is kept, then refreshes
        // the pickers.
        this.calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        this.calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        updateDisplay();
    }

    /**
     * 设置是否是24小时制
     */
    public void setIs24Hour(boolean is24HourFormat) {
        // Only stores the flag. getHourOfDay and getTime use it at once, but picker ranges and the
        // switcher change only on the next updateDisplay, reached through setCalendar.
        this.is24Hour = is24HourFormat;
    }

    /**
     * 设置时间监听器
     */
    public void setOnTimeChanged(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    /**
     * 更新显示
     */
    private void updateDisplay() {
        System.out.println(calendar.getTime());
        // In 24-hour mode the picker shows 0–23 from HOUR_OF_DAY and the switcher is hidden. In
        // 12-hour mode it shows 1–12 from HOUR, and isAm and the label are set from AM_PM so
        // onClick toggles from the right state.
        if (is24Hour) {
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            amPmSwitcher.setVisibility(GONE);
        } else {
            hourPicker.setMinValue(1);
            hourPicker.setMaxValue(12);
            hourPicker.setValue(calendar.get(Calendar.HOUR));
            if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
                isAm = false;
                amPmSwitcher.setText("pm");
            } else {
                isAm = true;
                amPmSwitcher.setText("am");
            }
            amPmSwitcher.setVisibility(VISIBLE);
        }
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

}
