/*
 * Draws the barcode scanning overlay over the camera's framing rectangle, which it reads from
 * CameraManager on each draw. Everything outside the frame is darkened. Inside, it shows either a
 * frozen result bitmap or an animated view made of a border, corner images, a moving scan line and
 * candidate points. Candidate points arrive through addPossibleResultPoint, which
 * ViewfinderCallback calls while the barcode is being decoded. onDraw swaps that set for an empty
 * one under the same lock. While no result is set, each draw schedules a redraw of the frame area
 * 100 ms later, and that keeps the animation running.
 */
package com.drariro.android.air.Zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.drariro.android.air.R;
import com.drariro.android.air.Zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * 扫描取景框视图：绘制遮罩、边框、四角、扫描线以及可能的结果点。
 */
public final class ViewfinderView extends View {

  private static final int[] ALPHA_WAVE = { 0, 64, 128, 192, 255, 192, 128, 64 };
  /**
   * Pause between animation frames. At 10 px per frame the scan line moves about 100 px per
   * second.
   */
  private static final long FRAME_DELAY_MS = 100L;
  private static final int MAX_ALPHA = 255;
  // 画笔对象的引用
  private final Paint paint = new Paint();
  private final int laserColor;
  private final int maskColor;
  private final int resultColor;
  private final int cornerColor;
  private final int pointColor;
  /**
   * The corner images are drawn 4 px outside the frame so that they overlap the border.
   */
  private Bitmap cornerTopLeft, cornerTopRight, cornerBottomLeft, cornerBottomRight;
  private Bitmap scanLineBitmap;
  private int resultCount;
  /**
   * Current top of the scan line in view pixels. 0 means it has not been placed yet, so the first
   * draw moves it to frame.top.
   */
  int scanLineY = 0;
  /**
   * Points reported since the last draw. onDraw replaces this set with a new one under the view's
   * lock, which addPossibleResultPoint also takes.
   */
  private Collection<ResultPoint> possiblePoints;
  /**
   * Points drawn on the previous frame, which are drawn once more in a smaller size. Null when the
   * previous frame had none.
   */
  private Collection<ResultPoint> lastPossiblePoints;
  private Bitmap resultBitmap;

  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    Resources resources = getResources();
    maskColor = resources.getColor(R.color.viewfinder_mask);
    resultColor = resources.getColor(R.color.result_view);
    cornerColor = resources.getColor(R.color.white_0_8);
    laserColor = resources.getColor(R.color.viewfinder_laser);
    pointColor = resources.getColor(R.color.possible_result_points);
    resultCount = 0;
    possiblePoints = new HashSet<ResultPoint>(5);
    cornerTopLeft = BitmapFactory.decodeResource(getResources(), R.drawable.lt);
    cornerBottomLeft = BitmapFactory.decodeResource(getResources(), R.drawable.ld);
    cornerTopRight = BitmapFactory.decodeResource(getResources(), R.drawable.rt);
    cornerBottomRight = BitmapFactory.decodeResource(getResources(), R.drawable.rd);
    scanLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scanline);
  }

  public void clearResult() {
    // 设置结果位图
    this.resultBitmap = null;
    // 强制重绘自己
    this.invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Nothing is drawn until the camera reports a framing rectangle.
    Rect frame = CameraManager.get().getFramingRect();// 获取被拍摄图像的矩形边框
    if (frame == null) {
      return;
    }
    // **************************************画扫描条最开始效果使用***********************************************
    if (scanLineY == 0) {// 设置细线的初始位置
      scanLineY = frame.top;
    }
    // Stretches the line image to the frame's width and keeps its height.
    scanLineBitmap = Bitmap.createScaledBitmap(scanLineBitmap, frame.width(), scanLineBitmap.getHeight(), true);
    // **************************************************************************************************

    int width = canvas.getWidth();// 获得相机取景图的宽度
    int height = canvas.getHeight();// 获得相机取景图的高度

    // The mask switches to resultColor while a result bitmap is shown.
    paint.setColor(resultBitmap != null ? resultColor : maskColor);
    // The four rectangles leave the frame's pixels, both edges included, uncovered. With left 100
    // and right 300, the left strip covers x 0–99, the right strip starts at 301, and columns
    // 100–300 stay clear.
    canvas.drawRect(0, 0, width, frame.top, paint);// 上（top） 从(0,0)到(width, frame.top)
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);// 左（left）
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);// 右（rightt）
    canvas.drawRect(0, frame.bottom + 1, width, height, paint);// 下（bottom）

    // 如果被写入了结果图像
    if (resultBitmap != null) {
      // No redraw is scheduled in this branch, so the animation stops until setResultBitmap or
      // clearResult invalidates the view.
      paint.setAlpha(MAX_ALPHA);
      canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);

    } else {

      paint.setColor(cornerColor);
      // The border is 2 px thick on each side and is drawn inside the frame's edges.
      canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
      canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
      canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
      canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

      canvas.drawBitmap(cornerTopLeft, frame.left - 4, frame.top - 4, paint);
      canvas.drawBitmap(cornerBottomLeft, frame.left - 4, frame.bottom - cornerBottomLeft.getHeight() + 4, paint);
      canvas.drawBitmap(cornerTopRight, frame.right - cornerTopRight.getWidth() + 4, frame.top - 4, paint);
      canvas.drawBitmap(cornerBottomRight, frame.right - cornerBottomRight.getWidth() + 4, frame.bottom
              - cornerBottomLeft.getHeight() + 4, paint);
      paint.setColor(laserColor);
      int middle = frame.height() / 2 + frame.top;
      canvas.drawBitmap(scanLineBitmap, frame.left + 2, scanLineY, paint);
      // The line moves 10 px per frame and jumps back to the top when it reaches frame.bottom.
      // With top 100 and bottom 350 it jumps back after 25 frames, about 2.5 s.
      scanLineY = scanLineY + 10;
      if (scanLineY >= frame.bottom) {
        scanLineY = frame.top;
      }

      // 这是绘制可能的结果点
      // 它只会在图像处理中，一次扫描时可以发现潜在的结果点
      // 如果完整条码域被发现时，潜在的结果点才被取消
      synchronized (this) {
        // Takes both sets before the swap, so drawing uses a snapshot while new points go into the
        // fresh set.
        Collection<ResultPoint> currentPossible = possiblePoints;
        Collection<ResultPoint> currentLast = lastPossiblePoints;
        // A frame with no new points clears lastPossiblePoints, so old points stay visible for
        // only one extra frame.
        if (currentPossible.isEmpty()) {
          lastPossiblePoints = null;
        } else {
          possiblePoints = new HashSet<ResultPoint>(5);
          lastPossiblePoints = currentPossible;
          paint.setAlpha(MAX_ALPHA);
          paint.setColor(pointColor);
          for (ResultPoint point : currentPossible) {
            // Point coordinates are offsets from the frame's top-left corner. Current points use
            // radius 6 and the previous frame's points use radius 3.
            canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
          }
        }
        if (currentLast != null) {
          paint.setAlpha(MAX_ALPHA / 2);
          paint.setColor(pointColor);
          for (ResultPoint point : currentLast) {
            canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
          }
        }
      }

      // 只需要失效被浪费的viewfinder框而不是整个应用区域
      postInvalidateDelayed(FRAME_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }
  }

  /**
   * Shows the given bitmap at the frame's top-left corner. Passing null, like clearResult, resumes
   * the animation.
   */
  public void setResultBitmap(Bitmap barcode) {
    // 设置结果位图
    this.resultBitmap = barcode;
    // 强制重绘自己
    this.invalidate();
  }

  /**
   * Synchronized with the swap in onDraw, so each point lands in exactly one set.
   */
  public synchronized void addPossibleResultPoint(ResultPoint point) {
    possiblePoints.add(point);
  }

}
