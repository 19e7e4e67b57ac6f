package com.drariro.android.air.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler wheel of whole values from 0 to a maximum, the value under the red centre
 * line. Dragging moves one value per tick; every mod-th tick is long and numbered.
 */
public class NewWheelInt extends View {

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    private int value;
    private int maxValue = 100;
    private int mod = 10;
    private final float tickSpacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangeListener valueChangeListener;
    private float lastX;
    private float dragged;

    public NewWheelInt(Context context) {
        this(context, null);
    }

    public NewWheelInt(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickSpacing = 8 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
        paint.setStrokeWidth(density);
    }

    public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public void initValues(int value, int maxValue, int mod) {
        this.maxValue = maxValue;
        this.mod = mod;
        this.value = Math.max(0, Math.min(value, maxValue));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            dragged = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            dragged += lastX - event.getX();
            lastX = event.getX();
            int steps = (int) (dragged / tickSpacing);
            if (steps != 0) {
                dragged -= steps * tickSpacing;
                int newValue = Math.max(0, Math.min(value + steps, maxValue));
                if (newValue != value) {
                    value = newValue;
                    invalidate();
                    if (valueChangeListener != null) valueChangeListener.onValueChange(value);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f;
        int height = getHeight();
        paint.setColor(Color.DKGRAY);
        int half = (int) (centre / tickSpacing) + 1;
        for (int v = Math.max(0, value - half); v <= Math.min(maxValue, value + half); v++) {
            float x = centre + (v - value) * tickSpacing;
            boolean major = mod > 0 && v % mod == 0;
            canvas.drawLine(x, 0, x, height * (major ? 0.5f : 0.3f), paint);
            if (major) canvas.drawText(String.valueOf(v), x, height * 0.8f, paint);
        }
        paint.setColor(Color.RED);
        canvas.drawLine(centre, 0, centre, height * 0.6f, paint);
    }
}
