/*
 * Shows a popup marker on a chart. When a point is highlighted, refreshContent writes the entry's
 * y value, formatted by a printf pattern, into the inflated text view, plus an optional second
 * line with the x value passed through a label formatter. getOffset then places the popup centred
 * above the point.
 */
package com.drariro.android.air.Chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;

public class ChartMarkerView extends MarkerView {
    private TextView contentView;
    private String valueFormat = "%.2f";
    private ValueFormatter labelFormatter;

    /**
     * Uses the default two-decimal pattern and no label formatter, so the marker shows a single
     * line.
     */
    public ChartMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
        contentView = (TextView) findViewById(R.id.tvContent);
        contentView.setTypeface(DrariroApplication.typeface);
    }

    /**
     * Takes a caller's pattern and x-label formatter; a null formatter leaves the marker at one
     * line.
     */
    public ChartMarkerView(Context context, String format, ValueFormatter labelFormatter) {
        super(context, R.layout.custom_marker_view);
        this.valueFormat = format;
        this.labelFormatter = labelFormatter;
        contentView = (TextView) findViewById(R.id.tvContent);
        contentView.setTypeface(DrariroApplication.typeface);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // With "%.0f", a y of 72.6 reads "73".
        String text = String.format(valueFormat, e.getY());
        if (null != labelFormatter) {
            text += "\n";
            // The axis argument is passed as null, so the formatter must not depend on it.
            text += labelFormatter.getFormattedValue(e.getX(), null);
        }
        contentView.setText(text);

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the popup's bottom centre
        // on the point; a 120×60 view gives (-60, -60).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
