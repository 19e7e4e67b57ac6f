/*
 * Stacks its visible children as full-height pages and lets the user drag between them vertically.
 * onTouchEvent scrolls with the finger within 0..maxScrollY. On release it starts the Scroller
 * either back to where the drag began or on by the rest of one page. computeScroll applies the
 * Scroller's offset on top of releaseScrollY, clamped to the same range, and when it finishes
 * reports the settled page index. Both bounds come from the last onLayout pass.
 */
package com.drariro.android.air.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class VerticalSlidingView extends ViewGroup {
    /**
     * Holds -1 until the first settled scroll, so the first settle with a listener set is always
     * reported.
     */
    private int currentPage = -1;

    private Scroller scroller;
    private int maxScrollY;
    private VelocityTracker velocityTracker;

    private int lastTouchY;
    private int touchDownScrollY;
    /**
     * Holds the scroll position at release. The Scroller runs from 0, and computeScroll adds its
     * offset to this base.
     */
    private int releaseScrollY;
    private int snapThreshold;

    private boolean isScrolling = false;

    private OnPageScrollListener pageScrollListener;

    public interface OnPageScrollListener {
        void onPageScrolled(int page);
    }

    private OnPageEndListener pageEndListener;

    public interface OnPageEndListener {
        void onPageEnd();
    }

    public VerticalSlidingView(Context context) {
        super(context);
        initScroller(context);
    }

    public VerticalSlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    private void initScroller(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Clamps the offset so base plus offset stays within 0..maxScrollY. For example, base
            // 1800, offset 400 and max 2000 give 200.
            int bounceOffset = scroller.getCurrY();
            if (bounceOffset > 0 && releaseScrollY + bounceOffset > maxScrollY) {
                bounceOffset = maxScrollY - releaseScrollY;
            } else if (bounceOffset < 0 && releaseScrollY + bounceOffset < 0) {
                bounceOffset = -releaseScrollY;
            }
            int offsetY = releaseScrollY + bounceOffset;
            scrollTo(0, offsetY);
            isScrolling = true;
            // Requests another frame so computeScroll runs again until the Scroller finishes.
            postInvalidate();
        } else {
            if (isScrolling) {
                if (pageScrollListener != null) {
                    // Integer division gives the page index; scrollY 2000 with height 1000 is page
                    // 2.
                    int currentPage = getScrollY() / getMeasuredHeight();
                    if (currentPage != this.currentPage) {
                        this.currentPage = currentPage;
                        pageScrollListener.onPageScrolled(currentPage);
                    }
                }
                isScrolling = false;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so children get touches first and this view handles a gesture only
        // when no child consumes it.
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int childBottom = 0;
        int height = getMeasuredHeight();
        for (int i = 0; i < count; i++) {
            View curChild = getChildAt(i);
            if (curChild.getVisibility() != GONE) {
                // Each page gets the group's width and height and sits below the previous one;
                // GONE children take no space.
                curChild.layout(0, childBottom, r - l, childBottom + height);
                childBottom += height;
            }
        }
        // The last page's top is the furthest scroll, and a release past half a page commits to
        // the neighbouring page.
        maxScrollY = childBottom - height;
        snapThreshold = height / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily for each gesture and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running snap, so the finger takes over from the current
                // position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                lastTouchY = (int) event.getY();
                touchDownScrollY = getScrollY();

                break;

            case MotionEvent.ACTION_MOVE:
                int currentY = (int) event.getY();
                // This is positive when the finger moves up, which scrolls toward later pages.
                int moveY = lastTouchY - currentY;

                int scrollY = getScrollY();
                // Clamps the step to keep scrollY within 0..maxScrollY. Pushing past the last page
                // calls onPageEnd on every such move.
                if (moveY < 0 && scrollY + moveY < 0) {
                    moveY = 0 - scrollY;
                } else if (moveY > 0 && scrollY + moveY > maxScrollY) {
                    moveY = maxScrollY - scrollY;
                    if (pageEndListener != null) {
                        pageEndListener.onPageEnd();
                    }
                }

                scrollBy(0, moveY);

                lastTouchY = currentY;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseScrollY = getScrollY();
                int dragUpDistance = releaseScrollY - touchDownScrollY;
                // Measures velocity in pixels per second; only its magnitude is used.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;

                // Slow, short drags snap back and the others complete a page. With height 1000, a
                // slow 300 px upward drag gives -300 and returns to the start. A fast one gives
                // 1000 - 300 = 700, one page on. A fast 300 px downward drag gives -(1000 - 300) =
                // -700.
                if (Math.abs(velocity) < 600 && Math.abs(dragUpDistance) <= snapThreshold) {
                    scroller.startScroll(0, 0, 0, -dragUpDistance);
                } else {
                    int bounceBackOffset;
                    if (dragUpDistance > 0) {
                        bounceBackOffset = getMeasuredHeight() - dragUpDistance;
                    } else if (dragUpDistance < 0) {
                        bounceBackOffset = -(getMeasuredHeight() + dragUpDistance);
                    } else {
                        bounceBackOffset = 0;
                    }
                    scroller.startScroll(0, 0, 0, bounceBackOffset);
                }

                postInvalidate();
                break;
        }

        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }

    public void setOnPageScrollListener(OnPageScrollListener l) {
        this.pageScrollListener = l;
    }

    public void setPageEndListener(OnPageEndListener l) {
        this.pageEndListener = l;
    }
}
