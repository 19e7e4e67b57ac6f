package com.soldario.aiCharts.Base;

import java.util.Locale;

/** Stand-in (aiCharts core, not in the first commit): formats a series or point by a pattern. */
public class ValueFormatter {
    private final String pattern;

    public ValueFormatter(String pattern) {
        this.pattern = pattern;
    }

    public String format(Object value) {
        if (value instanceof DataPoint)
            value = ((DataPoint) value).getValues()[0];
        else if (value instanceof ChartSeries)
            value = ((ChartSeries) value).getName();
        return String.format(Locale.US, pattern, value);
    }

    public static double roundValue(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
}
