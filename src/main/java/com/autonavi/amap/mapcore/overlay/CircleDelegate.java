/*
 * Extends OverlayDelegate with circle geometry, which is a LatLng center and a double radius, fill
 * and stroke styling, and a point test through contains. Every method here declares the checked
 * RemoteException, so each caller must catch or rethrow it.
 */
package com.autonavi.amap.mapcore.overlay;

import android.os.RemoteException;

import com.amap.api.maps.model.LatLng;

public interface CircleDelegate extends OverlayDelegate {
   /**
    * Takes a single LatLng and returns a boolean.
    */
   boolean contains(LatLng point) throws RemoteException;

   LatLng getCenter() throws RemoteException;

   int getFillColor() throws RemoteException;

   double getRadius() throws RemoteException;

   int getStrokeColor() throws RemoteException;

   float getStrokeWidth() throws RemoteException;

   void setCenter(LatLng center) throws RemoteException;

   void setFillColor(int color) throws RemoteException;

   void setRadius(double radius) throws RemoteException;

   void setStrokeColor(int color) throws RemoteException;

   void setStrokeWidth(float width) throws RemoteException;
}
