package com.drariro.android.air.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer over the photo that holds the stickers. A touch on a sticker focuses, drags or clicks
 * it; any other touch goes to the zoom view's gestures (its single tap reaches the single-tap
 * listener). The last touch point is kept for placing labels.
 */
public class MyImageViewDrawableOverlay extends ImageViewTouch {

    public interface DrawableEventListener {
        void onHighlightClick(MyHighlightView highlightView);

        void onLabelClick(TagLabelView label);

        void onHighlightDown(MyHighlightView highlightView);

        void onFocusChange(MyHighlightView newFocus, MyHighlightView oldFocus);

        void onHighlightMove(MyHighlightView highlightView);
    }

    private final List<MyHighlightView> highlights = new ArrayList<>();
    private DrawableEventListener drawableEventListener;
    private MyHighlightView focused;
    private boolean moved;
    private float mLastMotionScrollX, mLastMotionScrollY;

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawableEventListener(DrawableEventListener listener) {
        drawableEventListener = listener;
    }

    public DrawableEventListener getOnDrawableEventListener() {
        return drawableEventListener;
    }

    public void addHighlightView(MyHighlightView highlightView) {
        highlights.add(highlightView);
        invalidate();
    }

    public List<MyHighlightView> getHighlightViews() {
        return highlights;
    }

    public float getmLastMotionScrollX() {
        return mLastMotionScrollX;
    }

    public float getmLastMotionScrollY() {
        return mLastMotionScrollY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MyHighlightView highlight : highlights) {
            highlight.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                MyHighlightView hit = null;
                // The sticker added last lies on top.
                for (int i = highlights.size() - 1; i >= 0 && hit == null; i--) {
                    if (highlights.get(i).contains(x, y)) hit = highlights.get(i);
                }
                if (hit != null && drawableEventListener != null) {
                    if (hit != focused) drawableEventListener.onFocusChange(hit, focused);
                    drawableEventListener.onHighlightDown(hit);
                }
                focused = hit;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (focused != null) {
                    focused.moveBy(x - mLastMotionScrollX, y - mLastMotionScrollY);
                    moved = true;
                    if (drawableEventListener != null) drawableEventListener.onHighlightMove(focused);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (focused != null && !moved && drawableEventListener != null) {
                    drawableEventListener.onHighlightClick(focused);
                }
                break;
        }
        mLastMotionScrollX = x;
        mLastMotionScrollY = y;
        return focused != null || super.onTouchEvent(event);
    }
}
