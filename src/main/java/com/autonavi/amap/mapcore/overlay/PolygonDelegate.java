/*
 * Extends OverlayDelegate for a filled shape given as a list of LatLng points, with fill and
 * stroke styling and a contains test on one LatLng. Every method declares RemoteException.
 */
package com.autonavi.amap.mapcore.overlay;

import android.os.RemoteException;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface PolygonDelegate extends OverlayDelegate {
   boolean contains(LatLng point) throws RemoteException;

   int getFillColor() throws RemoteException;

   /**
    * Points are read and written as a List of LatLng.
    */
   List<LatLng> getPoints() throws RemoteException;

   int getStrokeColor() throws RemoteException;

   float getStrokeWidth() throws RemoteException;

   void setFillColor(int color) throws RemoteException;

   void setPoints(List<LatLng> points) throws RemoteException;

   void setStrokeColor(int color) throws RemoteException;

   void setStrokeWidth(float width) throws RemoteException;
}
