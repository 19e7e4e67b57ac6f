package com.drariro.android.air.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drariro.android.air.net.SleepDataParser;
import com.drariro.android.air.util.DeviceStore;

/**
 * One night's sleep, a column a minute from falling asleep to waking: deep sleep tall, light
 * sleep half, awake short. A touch reports the time under the finger.
 */
public class SleepChart extends View {

    public interface OnTouchDataAreaListener {
        void onTouchDataArea(float x, String tip, boolean needAnim);
    }

    private final Paint deepPaint = new Paint();
    private final Paint lightPaint = new Paint();
    private final Paint awakePaint = new Paint();
    private byte[] minutes;
    private SleepDataParser info;
    private OnTouchDataAreaListener touchListener;

    public SleepChart(Context context) {
        this(context, null);
    }

    public SleepChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        deepPaint.setColor(Color.parseColor("#0864AB"));
        lightPaint.setColor(Color.parseColor("#17B4EB"));
        awakePaint.setColor(Color.parseColor("#EBD800"));
    }

    /** Shows a night's blob; null when it is not one. fromBand as in SleepDataParser. */
    public SleepDataParser setData(byte[] blob, boolean fromBand) {
        minutes = SleepDataParser.decode(blob);
        if (minutes == null) {
            clear();
            return null;
        }
        info = new SleepDataParser(blob, fromBand, new DeviceStore(getContext()));
        invalidate();
        return info;
    }

    public void clear() {
        minutes = null;
        info = null;
        invalidate();
    }

    public void setOnTouchDataAreaListener(OnTouchDataAreaListener listener) {
        touchListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (minutes == null || info.sleepRange == null) {
            return;
        }
        int start = info.sleepRange[0];
        float width = (float) getWidth() / (info.sleepRange[1] - start);
        int height = getHeight();
        for (int i = start; i < info.sleepRange[1]; i++) {
            float x = (i - start) * width;
            switch (minutes[i]) {
                case 0:
                    canvas.drawRect(x, 0, x + width, height, deepPaint);
                    break;
                case 3:
                    canvas.drawRect(x, height / 2f, x + width, height, lightPaint);
                    break;
                case 2:
                    canvas.drawRect(x, height * 0.8f, x + width, height, awakePaint);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener == null || info == null || info.sleepRange == null || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        int span = info.sleepRange[1] - info.sleepRange[0];
        String time = SleepDataParser.clock(info.sleepRange[0] + (int) (x / getWidth() * span));
        touchListener.onTouchDataArea(x, time, event.getAction() == MotionEvent.ACTION_DOWN);
        return true;
    }
}
