/*
 * Adds only fill color and stroke width accessors to OverlayDelegate, a subset of the styling
 * methods that CircleDelegate also declares.
 */
package com.autonavi.amap.mapcore.overlay;

import android.os.RemoteException;

public interface CircleStyleDelegate extends OverlayDelegate {
   int getFillColor() throws RemoteException;

   float getStrokeWidth() throws RemoteException;

   void setFillColor(int color) throws RemoteException;

   void setStrokeWidth(float width) throws RemoteException;
}
