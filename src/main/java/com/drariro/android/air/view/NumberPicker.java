package com.drariro.android.air.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * The platform NumberPicker with a two-digit time formatter, and a value listener that is handed
 * this picker.
 */
public class NumberPicker extends android.widget.NumberPicker {

    /** Shows 0–59 as 00–59. */
    public static final Formatter TIME_FORMATTER = new Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
