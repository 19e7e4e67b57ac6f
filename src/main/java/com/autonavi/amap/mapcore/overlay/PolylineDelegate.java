/*
 * Extends OverlayDelegate for a line through a list of LatLng points, with color, width and
 * transparency. Every method declares RemoteException.
 */
package com.autonavi.amap.mapcore.overlay;

import android.os.RemoteException;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface PolylineDelegate extends OverlayDelegate {
   int getColor() throws RemoteException;

   List<LatLng> getPoints() throws RemoteException;

   /**
    * Transparency is an int here, while GroundOverlayDelegate and NavigateArrowDelegate use a
    * float.
    */
   int getTransparency() throws RemoteException;

   float getWidth() throws RemoteException;

   void setColor(int color) throws RemoteException;

   void setPoints(List<LatLng> points) throws RemoteException;

   void setTransparency(int transparency) throws RemoteException;

   /**
    * Width is written through setWidthValue and read through getWidth.
    */
   void setWidthValue(float width) throws RemoteException;
}
