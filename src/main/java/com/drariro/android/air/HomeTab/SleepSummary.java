/*
 * Draws one night's sleep as a horizontal bar with start and end times written below it. setData
 * decodes the raw bytes with SleepDataParser into one stage value per index and keeps the parsed
 * range; requestLayout makes onMeasure set pixelsPerMinute to the view width over that range's
 * length, and onDraw then paints one slice per index across it. Until data with a valid range
 * arrives, only the gray bar and the fixed labels 21:00 and 09:30 are drawn.
 */
package com.drariro.android.air.HomeTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;
import com.drariro.android.air.net.SleepDataParser;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DialogUtils;

public class SleepSummary extends View {
    private Paint lightPaint;
    private Paint awakePaint;
    private Paint markPaint;
    private Paint deepPaint;
    private Paint backgroundPaint;
    private Paint textPaint;

    private int viewWidth;
    private int viewHeight;
    private SleepDataParser sleepInfo;

    private int barHeight;
    private byte[] sleepData;
    private boolean hasRange;
    private int[] range;
    private float pixelsPerMinute;


    public SleepSummary(Context context) {
        super(context);
        initPaints();
    }

    public SleepSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SleepSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        lightPaint = new Paint();
        awakePaint=new Paint();
        markPaint=new Paint();
        deepPaint = new Paint();
        textPaint=new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DialogUtils.dpToPx(getContext(), 16.0f));
        textPaint.setColor(getContext().getResources().getColor(R.color.dark_0x64));
        textPaint.setTypeface(DrariroApplication.typeface);
        lightPaint.setAntiAlias(true);
        awakePaint.setAntiAlias(true);
        markPaint.setAntiAlias(true);
        deepPaint.setAntiAlias(true);

        // Copied from deepPaint while it only has anti-aliasing set, so the background keeps
        // anti-aliasing but not the deep color set below.
        backgroundPaint = new Paint(deepPaint);

        backgroundPaint.setColor(Color.parseColor("#d1d1d1"));
        // 浅睡/快速眼动
        lightPaint.setColor(Color.parseColor("#17B4EB"));
        // 清醒
        awakePaint.setColor(Color.parseColor("#EBD800"));
        // 入睡时间/苏醒时间
        markPaint.setColor(Color.parseColor("#EBD800"));
        // 深睡
        deepPaint.setColor(Color.parseColor("#0864AB"));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(new Rect(0, 0, viewWidth, barHeight), backgroundPaint);

        if (sleepData == null|| !hasRange) {
            canvas.drawText("21:00", 0, viewHeight / 1.3f, textPaint);
            canvas.drawText("09:30", viewWidth-textPaint.measureText("09:30"),viewHeight / 1.3f, textPaint);
            return;
        }

        // isFirstSleep stays true until count passes 15 after a reset; markerCount limits how many
        // 0 or 3 slices after a 2 use the marker color; firstSleepStart turns false once any 2 is
        // seen.
        boolean isFirstSleep = true;
        int count=0,markerCount=10;
        boolean firstSleepStart=true;
        float x=0;
        int start=range[0], end=range[1];

        // Each index draws at x, then x moves by pixelsPerMinute; values other than 0, 2 and 3
        // draw nothing and leave the gray background, though x still advances.
        for (int i=start;i<end && i<1440;i++){
            if(isFirstSleep){
                count++;
                if(count>15){
                    isFirstSleep=false;
                }
            }
            // Example: after a 3 resets count, the next 15 zeros draw light, and from the 16th,
            // where count reaches 16, they draw deep; right after a 2, the first 10 slices of
            // value 0 or 3 use the marker color instead.
            if(sleepData[i] == 0){
                if(!firstSleepStart&&markerCount>0){
                    markerCount--;
                    canvas.drawRect(new Rect((int) x, 0, (int) (x + pixelsPerMinute), barHeight), markPaint);
                }else if(!isFirstSleep) {
                    canvas.drawRect(new Rect((int) x, 0, (int) (x + pixelsPerMinute), barHeight), deepPaint);
                }else {
                    canvas.drawRect(new Rect((int) x, 0, (int) (x + pixelsPerMinute), barHeight), lightPaint);
                }
            }
            if(3 == sleepData[i]){
                if(!firstSleepStart&&markerCount>0){
                    markerCount--;
                    canvas.drawRect(new Rect((int) x, 0, (int) (x + pixelsPerMinute), barHeight), markPaint);
                }else{
                    canvas.drawRect(new Rect((int) x, 0, (int) (x + pixelsPerMinute), barHeight), lightPaint);
                }
                isFirstSleep = true;
                count=0;
            }
            // A 2 always draws the marker color and restarts both counters.
            if(2 == sleepData[i]){
                canvas.drawRect(new Rect((int) x, 0, (int) (x + pixelsPerMinute), barHeight), markPaint);
                isFirstSleep = true;
                count=0;
                markerCount=10;
                firstSleepStart=false;
            }
            x += pixelsPerMinute;
        }

        if (sleepInfo != null) {
            // The end label is right-aligned at x, where the last slice ended, not at the view
            // width.
            canvas.drawText(sleepInfo.startTimeText, 0, viewHeight / 1.3f, textPaint);
            String time = sleepInfo.endTimeText;
            float wid = textPaint.measureText(time);
            canvas.drawText(time, x - wid, viewHeight / 1.3f, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = DialogUtils.dpToPx(getContext(), 42.0f);
        // Height is fixed at 42dp whatever the parent asks, and the bar takes 22% of it.
        barHeight = (int) (0.22f * viewHeight);
        if (sleepInfo != null && sleepInfo.sleepRange != null)
            pixelsPerMinute = (float) viewWidth / (sleepInfo.sleepRange[1] - sleepInfo.sleepRange[0]);
        super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, modeWidth), MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.getMode(MeasureSpec.makeMeasureSpec(viewWidth, modeWidth))));
    }

    public void setData(byte[] sleepData) {
        // Null input or a failed decode returns and keeps the earlier data.
        if (sleepData == null) return;
        this.sleepData = SleepDataParser.decode(sleepData);
        if (this.sleepData == null) return;
        // The parser gets the raw bytes, not the decoded array kept for drawing.
        SleepDataParser sleepINfo = new SleepDataParser(sleepData, false, new DeviceStore(getContext()));
        this.sleepInfo = sleepINfo;
        // hasRange, range and the redraw change only on a valid parse with a range; otherwise the
        // new arrays are kept but no layout or redraw is requested.
        if (sleepINfo.valid && sleepINfo.sleepRange != null) {
            hasRange = sleepINfo.valid;
            range = sleepINfo.sleepRange;
            // measures again, so the scale fits a range that came after layout
            requestLayout();
            postInvalidate();
        }
    }
}
