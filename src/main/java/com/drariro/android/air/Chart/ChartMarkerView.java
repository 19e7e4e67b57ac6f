package com.drariro.android.air.Chart;

import android.content.Context;
import android.widget.TextView;

import b.d.a.a.e.e;
import b.d.a.a.f.d;

import com.github.mikephil.charting.components.g;
import com.github.mikephil.charting.data.p;
import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;

/**
 * Marker that shows a point's formatted value and, when a label formatter is given, a label line
 * below it.
 */
public class ChartMarkerView extends g {
    private TextView contentView;
    /**
     * Used by the one-argument constructor; the other constructor replaces it.
     */
    private String valueFormat = "%.2f";
    private e labelFormatter;

    public ChartMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
        contentView = (TextView) findViewById(R.id.tvContent);
        contentView.setTypeface(DrariroApplication.typeface);
    }

    public ChartMarkerView(Context context, String format, e labelFormatter) {
        super(context, R.layout.custom_marker_view);
        this.valueFormat = format;
        this.labelFormatter = labelFormatter;
        contentView = (TextView) findViewById(R.id.tvContent);
        contentView.setTypeface(DrariroApplication.typeface);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the content (user-interface)
    @Override
    public void a(p e, d highlight) {
        String text = String.format(valueFormat, e.c());
        if (null != labelFormatter) {
            text += "\n";
            // The axis argument is null, so a formatter passed here must not rely on it.
            text += labelFormatter.a(e.e(), null);
        }
        contentView.setText(text);

        super.a(e, highlight);
    }

    @Override
    public b.d.a.a.l.g getOffset() {
        // Centres the marker over the point and lifts it by its full height: a 120×60 view gets
        // (-60, -60).
        return new b.d.a.a.l.g(-(getWidth() / 2), -getHeight());
    }
}
