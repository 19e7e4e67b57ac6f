/*
 * Makes a WebView act as a nested-scrolling child so that a parent can take vertical drag before
 * and after the page scrolls. Each NestedScrollingChild method forwards to a
 * NestedScrollingChildHelper. onTouchEvent works on a copy of each event. For each move it first
 * offers the distance to the parent, then passes the event to WebView's own handling, and then
 * dispatches a nested scroll with the remaining delta.
 */
package com.drariro.android.air.util;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild
{
    /**
     * Running total of how far this view moved in the window during the current gesture. It is
     * reset on ACTION_DOWN and added to every event's y coordinate.
     */
    private int totalScrollOffsetY;
    /**
     * Y of the previous event, shifted by window movement, used to compute each move's delta.
     */
    private int lastMotionY;
    /**
     * Output arrays reused across events for the parent's window offset and consumed distance.
     * Index 1 holds the vertical value.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private NestedScrollingChildHelper nestedScrollHelper;

    public NestedScrollWebView(Context context)
    {
        this(context, null);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed)
    {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY)
    {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow)
    {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow)
    {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent()
    {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled()
    {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean result = false;
        // A copy is adjusted and passed to WebView, so the caller's event keeps its own
        // coordinates.
        final MotionEvent vtev = MotionEvent.obtain(ev);
        final int action = MotionEventCompat.getActionMasked(vtev);
        int deltaY;

        if (action == MotionEvent.ACTION_DOWN)
        {
            totalScrollOffsetY = 0;
        }

        // eventY is read before the offset is applied, so deltas use raw coordinates while WebView
        // receives the adjusted ones.
        int eventY = (int) vtev.getY();
        vtev.offsetLocation(0, totalScrollOffsetY);

        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            result = super.onTouchEvent(vtev);
            lastMotionY = eventY;
            startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
            break;
        case MotionEvent.ACTION_MOVE:
            // Example: the finger moves from y 500 to 470, so deltaY is 30. A positive value means
            // the finger moved up.
            deltaY = lastMotionY - eventY;
            // If the parent consumes 10 of 30, deltaY drops to 20. If the parent's scrolling
            // shifted this view, lastMotionY and the event shift by the same amount so the next
            // delta does not count that movement again.
            if ( dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset))
            {
                deltaY -= scrollConsumed[1];
                lastMotionY = eventY - scrollOffset[1];
                vtev.offsetLocation(0, -scrollOffset[1]);
                totalScrollOffsetY += scrollOffset[1];
            }
            result = super.onTouchEvent(vtev);
            // If the parent moves this view again after WebView has handled the event, the event,
            // the running offset and lastMotionY all follow that shift.
            if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset))
            {
                vtev.offsetLocation(0, scrollOffset[1]);
                totalScrollOffsetY += scrollOffset[1];
                lastMotionY -= scrollOffset[1];
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            result = super.onTouchEvent(vtev);
            // Ending the nested scroll on up or cancel releases the parent before the next
            // ACTION_DOWN starts a new one.
            stopNestedScroll();
            break;
        default:
            result = super.onTouchEvent(vtev);
            break;
        }

        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled)
    {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes)
    {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll()
    {
        nestedScrollHelper.stopNestedScroll();
    }

    /**
     * Uses the platform webViewStyle as the default style attribute. All constructors end in the
     * three-argument one.
     */
    public NestedScrollWebView(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The helper must exist before setNestedScrollingEnabled runs, because every
        // NestedScrollingChild method here uses it.
        nestedScrollHelper = new NestedScrollingChildHelper(this);

        setNestedScrollingEnabled(true);
    }

}
