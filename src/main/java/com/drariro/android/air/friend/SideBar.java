/*
 * Draws a vertical index of "#" and A to Z. A touch maps the finger's height to a letter, which is
 * highlighted in red, reported to a listener and shown in an optional hint TextView until the
 * finger lifts.
 */
package com.drariro.android.air.friend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drariro.android.air.DrariroApplication;
import com.drariro.android.air.R;

public class SideBar extends View {
    private OnTouchingLetterChangedListener listener;
    public static String[] letters = {"#", "A", "B", "C", "D", "E", "F","G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    /**
     * -1 means no letter is highlighted.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private TextView hintView;
    /**
     * Set only by the two-argument constructor, the one used when the view is inflated from XML.
     */
    float density;
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String letter);
    }
    public SideBar(Context context) {
        super(context);
    }
    public SideBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        density = dm.density;
    }
    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = selectedIndex;
        final OnTouchingLetterChangedListener listener = SideBar.this.listener;
        // index of the letter under the touch point
        final int c = (int) (y / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                selectedIndex = -1;
                invalidate();
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
                break;
            // Down, move and every other action land here. The listener fires only when the band
            // changes, so sliding within one letter reports it once.
            default:
                setBackgroundResource(R.color.transparent);
                if (oldChoose != c) {
                    if (c >= 0 && c < letters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(letters[c]);
                        }
                        if (hintView != null) {
                            hintView.setText(letters[c]);
                            hintView.setVisibility(View.VISIBLE);
                        }
                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight();
        final int width = getWidth();
        // This is integer division, so leftover pixels stay empty at the bottom. With height 540
        // each band is 20 pixels, and the baseline of letter i sits at the bottom of its band, at
        // 20*(i+1).
        final int singleHeight = height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.rgb(255, 255, 255));
            paint.setTypeface(DrariroApplication.typeface);
            paint.setAntiAlias(true);
            paint.setTextSize(15*density);
            paint.setFakeBoldText(true);
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#ff0000"));
                paint.setFakeBoldText(true);
            }
            // Centres each letter horizontally by subtracting half its measured width from the
            // middle.
            float xPos = width / 2  - paint.measureText(letters[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // The paint is reset after each letter so the next one starts from default settings
            // before its colour and size are set again.
            paint.reset();
        }
    }
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }
}
