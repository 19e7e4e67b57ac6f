/*
 * Draws a stock ProgressBar vertically. It measures and sizes the bar with width and height
 * swapped, then rotates the canvas so the horizontal drawing runs upward.
 */
package com.drariro.android.air.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 and shifting by the view height maps drawing x = 0 to the bottom edge,
        // so progress grows from bottom to top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures as if the bar were horizontal; swapping the result back gives the
        // vertical size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the swapped size so the parent sizes its drawing for the rotated canvas.
        super.onSizeChanged(h, w, oldw, oldh);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalProgressBar(Context context) {
        super(context);
    }

}
