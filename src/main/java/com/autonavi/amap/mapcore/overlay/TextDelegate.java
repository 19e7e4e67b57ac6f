/*
 * Extends ObjectOverlayDelegate for a text label with font color, size and Typeface, background
 * color, two-int alignment, and stroke color and width. Every method declares RemoteException.
 */
package com.autonavi.amap.mapcore.overlay;

import android.graphics.Typeface;
import android.os.RemoteException;

public interface TextDelegate extends ObjectOverlayDelegate {
   int getBackgroundColor() throws RemoteException;

   int getFontColor() throws RemoteException;

   int getFontSize() throws RemoteException;

   /**
    * Stroke color and width have getters but no setters in this interface.
    */
   int getStrokeColor() throws RemoteException;

   int getStrokeWidth() throws RemoteException;

   String getText() throws RemoteException;

   Typeface getTypeface() throws RemoteException;

   /**
    * Takes the horizontal and vertical alignment as two separate ints in one call.
    */
   void setAlign(int alignX, int alignY) throws RemoteException;

   void setBackgroundColor(int color) throws RemoteException;

   void setFontColor(int color) throws RemoteException;

   void setFontSize(int size) throws RemoteException;

   void setText(String text) throws RemoteException;

   void setTypeface(Typeface typeface) throws RemoteException;
}
