/*
 * Forwards each candidate point that ZXing reports while decoding to a ViewfinderView, which
 * collects the points and draws them on its next frame.
 */
package com.drariro.android.air.Zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderCallback implements ResultPointCallback {

  private final ViewfinderView viewfinder;

  public ViewfinderCallback(ViewfinderView viewfinder) {
    this.viewfinder = viewfinder;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinder.addPossibleResultPoint(point);
  }

}
