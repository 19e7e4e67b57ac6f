/*
 * Draws a scrolling trace of integer samples on a transparent surface that sits on top of the
 * window. Callers queue sample batches with enqueueSamples. A DrawThread started in surfaceCreated
 * takes each batch, maps every value to a y pixel through valueToY, and strokes it left to right
 * from where the previous batch ended, wrapping to x = 0 at the right edge. onSizeChanged sets the
 * value-to-pixel scale for the range minValue..maxValue, and with auto scale valueToY widens or
 * narrows that range as samples arrive. surfaceDestroyed clears the running flag that keeps the
 * thread looping.
 */
package com.drariro.android.air.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ConcurrentLinkedQueue;

public class EcgViewer extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	/**
	 * X pixel where the next segment starts; -1 marks a wrap, so the next batch restarts at the
	 * left edge with its first sample as the start point.
	 */
	private int drawX;
	private int nextX;
	/**
	 * Y pixel of the last drawn point, kept across batches so each new path continues from it.
	 */
	private int lastY;
	private int currentY;
	/**
	 * Hands batches from the callers' threads to DrawThread; the concurrent queue lets
	 * enqueueSamples add while the thread polls.
	 */
	private ConcurrentLinkedQueue<int[]> pendingBatches;

	private int viewWidth;
	private int viewHeight;

	private Paint linePaint;

	private Paint clearPaint;
	
	private double yScaleFactor = 1.0d;
	private double baseline = 0;
	
	boolean autoScale = false;
	/**
	 * Holds the last windowSize raw values seen under auto scale, oldest first, so the range can
	 * be recomputed once old extremes leave the window.
	 */
	private ConcurrentLinkedQueue<Integer> windowValues = new ConcurrentLinkedQueue<Integer>();
	private int decimation = 1;
	private double pixelOffset = 0;
	private float xScale = 1;
	private float yScale = 1;
	private int sampleIndex = 0;

	public static float SCALE_HALF = 0.5f;
	public static float SCALE_THREE_QUARTER = 0.75f;
	public static float SCALE_ONE = 1f;
	public static float SCALE_ONE_HALF = 1.5f;
	public static float SCALE_DOUBLE = 2f;

	private float verticalShift = 0;
	private int windowSize = 2000;
	/**
	 * Together with maxValue, the value range stretched over the full view height; it stays
	 * 0..4096 until auto scale changes it.
	 */
	private int minValue = 0;
	private int maxValue = 4096;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(this.getWidth() > 0){
			viewWidth = this.getWidth();
			viewHeight = this.getHeight();
			// With a height of 400 and 10%, the shift is 40 px, which valueToY adds to raise the
			// trace; setyOffset only takes effect here, on the next size change.
			verticalShift = viewHeight*yOffsetPercent/100.0f;
			double factor = viewHeight;
			// Example: height 400 and range 0..4096 give a factor of 400/4096, about 0.098 px per
			// unit, and pixelOffset 0, so value 2048 maps to y 200.
			yScaleFactor = factor*1.0d / (maxValue - minValue);
			pixelOffset = (viewHeight-(maxValue - minValue)*yScaleFactor*yScale)/2;
			pixelOffset += -minValue*yScaleFactor*yScale;
		}
	}

	private int pixelsPerSample = 1;
	public EcgViewer(Context context) {
		super(context);
		init();
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
	}

	private float lineWidth = 2f;
	public void setLineWidth(float width){
		lineWidth = width;
		if(linePaint != null)
			linePaint.setStrokeWidth(this.lineWidth);
	}
	public void setYScale(float value) {
		yScale = 1;
	}

	private float yOffsetPercent = 0f;
	public void setyOffset(float yOffsetPercent) {
		this.yOffsetPercent = yOffsetPercent;
	}

	class DrawThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Loops while running; when the queue is empty it simply checks again without waiting.
			while(running){
				int[] data = pendingBatches.peek();
				if ( null !=  data) {
					Canvas canvas = null;
					// Only the strip this batch will cover is locked, data.length *
					// pixelsPerSample wide, so earlier trace outside it stays on screen.
					Rect dirty = new Rect(drawX, 0, drawX + data.length * pixelsPerSample,viewHeight);
					canvas = EcgViewer.this.holder.lockCanvas(dirty);
					if (canvas != null) {
						// The batch is polled only after the lock succeeded, so a batch whose
						// canvas couldn't be locked stays queued for the next pass.
						data = pendingBatches.poll();
						// An empty batch posts the canvas and returns, which ends this thread.
						if (data.length <= 0) {
							EcgViewer.this.holder.unlockCanvasAndPost(canvas);
							return;
						}
						int startX = 0;
						// After a wrap, the first sample only sets the start point, so the loop
						// begins at index 1.
						if (drawX == -1) {
							startX = 1;
							drawX = 0;
							lastY = valueToY(data[0]);
						}

						// The CLEAR transfer mode wipes the strip to transparent before the new
						// segment is drawn over it.
						canvas.drawRect(new Rect(drawX, 0, drawX + data.length * pixelsPerSample,viewHeight), (EcgViewer.this.clearPaint));
						Path path = new Path();
						path.moveTo(drawX, lastY);
						for (int i = startX; i < data.length; i++) {
							nextX = drawX + pixelsPerSample;

							currentY = EcgViewer.this.valueToY(data[i]);

							// draw
							path.lineTo( nextX, currentY);
							// set last point
							drawX = nextX;
							lastY = currentY;
							// if we run out then start back at the left
							if (nextX >= viewWidth) {
								// Reaching the right edge ends the batch; later samples in the
								// same batch are not drawn, and the next batch starts at x = 0.
								drawX = -1;
								break;
							}
						}
						canvas.drawPath(path, linePaint);
						EcgViewer.this.holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		};
	}
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		Log.e("L", "surfaceChanged");
	}
	
	private boolean running = false;
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Set before the thread starts so its loop condition holds; surfaceDestroyed clears it to
		// stop the loop.
		running = true;
		new DrawThread().start();
		Log.e("L", "surfaceCreated");
	}
	
	
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		running = false;
		Log.e("L", "surfaceDestroyed");
	}

	private void init() {
		pendingBatches = new ConcurrentLinkedQueue<int[]>();
		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		linePaint = new Paint();
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.BLACK);
		holder = getHolder();
		holder.addCallback(this);
		// Keeps the surface above the window and transparent, so cleared strips show the views
		// beneath.
		this.setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSPARENT);
	}

	public void enqueueSamples(int[] samples) {
		pendingBatches.add(samples);
	}

	int scrollMark = 0;
	// Maps a sample value to a y pixel; with auto scale the range follows the last windowSize samples
	public int valueToY(int yVal){
		try {
			if(autoScale){
				boolean rescaleRequired = false;
				windowValues.add(new Integer(yVal));
				int removedValue = Integer.MIN_VALUE;
				// Keeps the window at windowSize values; removedValue stays MIN_VALUE unless a
				// value was dropped.
				if(windowValues.size()>windowSize){
					removedValue = windowValues.poll().intValue();
				}
				// A new extreme widens the range at once; a new maximum also records drawX in
				// scrollMark.
				if(yVal < minValue){
					minValue = yVal;
					rescaleRequired = true;
				}else {
					if(yVal > maxValue){
						maxValue = yVal;
						scrollMark = drawX;
						rescaleRequired = true;
					}else {
						// The range only shrinks once a value has left the window and drawing has
						// reached scrollMark; then min and max are recomputed over every value in
						// the window.
						if(removedValue != Integer.MIN_VALUE &&drawX>=scrollMark){
							minValue = maxValue = windowValues.peek().intValue();
							rescaleRequired = true;
							Integer[] iss = new Integer[windowValues.size()];
							Object[] ss = windowValues.toArray(iss);
							for(int i=1; i<ss.length; i++){
								if((Integer)ss[i] > maxValue){
									scrollMark = drawX;
									maxValue = (Integer)ss[i];
								}
								if((Integer)ss[i] < minValue){
									minValue = (Integer)ss[i];
								}
							}
						}
					}
				}
				if(rescaleRequired){
					// Uses the same mapping as onSizeChanged, so the current range again fills the
					// height.
					yScaleFactor = 1.0d*viewHeight / (maxValue - minValue);
					pixelOffset = viewHeight-(maxValue - minValue)*yScaleFactor*yScale;
					pixelOffset /= 2;
					pixelOffset += -minValue*yScaleFactor*yScale;
				}
			}
			// Screen y grows downward, so the scaled value is subtracted from viewHeight and
			// higher values plot higher.
			return (int) ((viewHeight) - ((yVal)*yScaleFactor*yScale+pixelOffset+verticalShift));
		} catch (Exception e) {
			// On any exception the trace is printed and the method returns 0, the top edge.
			e.printStackTrace();
		}
		return 0;
	}

	public EcgViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EcgViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
}
