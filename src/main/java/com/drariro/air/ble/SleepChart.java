/*
 * Custom View that draws a sleep record as a row of coloured vertical bars, one bar for each stage
 * code in SleepData.sleepShowRaw. setSleepData and onSizeChanged each recompute the bar width as
 * view width divided by sample count, so either can come first.
 */
package com.drariro.air.ble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SleepChart extends View {
	private SleepData sleepData;
	private int viewHeight=0;// 画布高度
	private int viewWidth=0;
	/**
	 * Sample count: end minus start when that is positive, otherwise sleepShowRawi. For example,
	 * start 300 and end 780 give 480 bars; on a 720 px view each bar is 1.5 px wide.
	 */
	private int pixel=0;// 要绘制的点数
	private float drawIndex=0;// 当前绘制的横向位置
	private float drawWidth=0;// 每个点所占用的空间
	private Paint lightPaint,aweakPaint,deepPaint;
	private Rect drawRect=null;
	
	private void initParams(){
	    lightPaint = new Paint();
	    aweakPaint = new Paint();
	    deepPaint = new Paint();
	    
	    lightPaint.setAntiAlias(true);
	    aweakPaint.setAntiAlias(true);
	    deepPaint.setAntiAlias(true);
		
	    lightPaint.setColor(Color.parseColor("#13a3ff"));
	    aweakPaint.setColor(Color.parseColor("#ff9000"));
	    deepPaint.setColor(Color.parseColor("#2C599D"));
	    
		drawRect=new Rect();
	}
	
	public SleepChart(Context context) {
		super(context);
		initParams();
	}

	public SleepChart(Context context, AttributeSet attrs){
		super(context, attrs);
		initParams();
	}

	public SleepChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		initParams();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.sleepData!=null) {
			if (sleepData.sleepShowRaw!=null
					&& sleepData.sleepShowRaw.length>0) {
				drawIndex=0;
				int starti=0;
				int endi=pixel;
				// A positive end index selects the start..end window. Otherwise drawing begins at
				// 0 for pixel samples.
				if (sleepData.sleepShowRawEndI>0) {
					starti=sleepData.sleepShowRawStartI;
					endi=sleepData.sleepShowRawEndI;
				}
				for (int i = starti; i < endi; i++) {
					// Bars span from y=100 to the bottom, so the top 100 px stay empty.
					drawRect.set((int)drawIndex, 100, (int)(drawIndex+drawWidth), viewHeight);
					Paint dataPaint=null;
					// Stage codes: 0 deep, 2 awake, 3 light. Any other code draws nothing but
					// still moves x on, leaving a gap.
					int state=sleepData.sleepShowRaw[i]&0xff;
					switch (state) {
					case 0:
						dataPaint=deepPaint;
						break;
					case 2:
						dataPaint=aweakPaint;
						break;
					case 3:
						dataPaint=lightPaint;
						break;
					default:
						break;
					}
					if (dataPaint!=null) {
						canvas.drawRect(drawRect, dataPaint);
					}
					drawIndex=drawIndex+drawWidth;
				}
			}
		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);		
		if (w!=0) {
			viewHeight=h;
			viewWidth=w;
			if (sleepData!=null) {
				// This is only computed once data exists; setSleepData does the same when the size
				// is already known.
				drawWidth=(float)viewWidth/pixel;
			}
		}
	}	
	public void setSleepData(SleepData sleepData){
		this.sleepData=sleepData;
		pixel=sleepData.sleepShowRawEndI-sleepData.sleepShowRawStartI;//睡眠数据显示开始与结束位置
		if (pixel<=0) {
			pixel=sleepData.sleepShowRawi;
		}
		if (viewWidth>0) {
			drawWidth=(float)viewWidth/pixel;
		}
		invalidate();
	}

}
