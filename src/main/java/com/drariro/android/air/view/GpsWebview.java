/*
 * Records vertical touch movement and a velocity sample for a WebView but reports every touch
 * event as unhandled, so WebView's own touch handling is skipped and a scrolling parent can take
 * the gesture.
 */
package com.drariro.android.air.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.webkit.WebView;

/**
 * @Description:主要作用是拦截webview的OnTouch事件并释放到scrollView
 */
public class GpsWebview extends WebView {

  // 用于计算 手势相对于上一次 的偏移量
  private int mLastMotionY;
  private int mLastMotionX = 0;
  // touch 事件的偏移量，正为向上移动、负为向下移动
  private int mTouchScrollY = 0;
  /**
   * Created on the first event of a gesture and recycled on ACTION_UP, so each gesture gets a
   * fresh tracker.
   */
  private VelocityTracker mVelocityTracker;

  public GpsWebview(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (mVelocityTracker == null) {
      mVelocityTracker = VelocityTracker.obtain();
    }
    mVelocityTracker.addMovement(event);

    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        mLastMotionY = (int) event.getY();
        break;

      case MotionEvent.ACTION_MOVE:
        int y = (int) event.getY();
        // 把当前事件的坐标记录下来，用于下次对比
        mTouchScrollY = mLastMotionY - y;
        mLastMotionY = y;

        break;

      case MotionEvent.ACTION_UP:
        mVelocityTracker.computeCurrentVelocity(1000);
        mVelocityTracker.getYVelocity();
        mVelocityTracker.recycle();
        mVelocityTracker = null;

        break;
    }
    // Returning false leaves the event unconsumed instead of passing it on to WebView.
    return false;
  }

}
