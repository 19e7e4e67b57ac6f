/*
 * Formats a chart axis value given in minutes as minutes′seconds″, or as seconds alone below one
 * minute.
 */
package com.drariro.android.air.newUi;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

// 在传递时间值时，传递为分钟值的传为整数，分钟值为小数的按照秒进行显示，对秒进行转换
public class TimeAxisFormatter extends ValueFormatter {

    @Override
    @SuppressWarnings("DefaultLocale")
    public String getFormattedValue(float value, AxisBase axis) {
        // Example: 2.5 gives 2′30″ and 0.75 gives 45″. Seconds are truncated, not rounded.
        if (value >= 1) {
            return String.format("%1$d′%2$d″",
                    (int) value, (int) (((float) value % 1) * 60));
        }
        else {
            return String.format("%d″", (int) (value * 60));
        }
    }
}
