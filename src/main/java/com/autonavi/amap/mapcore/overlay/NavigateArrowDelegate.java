/*
 * Extends OverlayDelegate for a navigation arrow with a LatLng point list, color, width, a
 * dotted-line flag, geodesic, texture and transparency settings, and a nearest-point lookup. Its
 * options travel as a PolylineOptions, not as a dedicated arrow options type.
 */
package com.autonavi.amap.mapcore.overlay;

import android.os.RemoteException;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

public interface NavigateArrowDelegate extends OverlayDelegate {
   int getColor() throws RemoteException;

   List<LatLng> getPointList() throws RemoteException;

   /**
    * Width is read through getWidth but written through setArrowWidth.
    */
   float getWidth() throws RemoteException;

   boolean isDottedLine();

   /**
    * Takes a LatLng and returns a LatLng, and declares no RemoteException.
    */
   LatLng getNearestPoint(LatLng point);

   /**
    * Reads and writes the settings as a PolylineOptions.
    */
   PolylineOptions getArrowOptions();

   boolean isGeodesic();

   void setArrowOptions(PolylineOptions options);

   void setArrowWidth(float width) throws RemoteException;

   void setColor(int color) throws RemoteException;

   void setDottedLine(boolean dotted) throws RemoteException;

   void setGeodesic(boolean geodesic);

   void setPoints(List<LatLng> points) throws RemoteException;

   void setTexture(BitmapDescriptor texture);

   void setTransparency(float transparency);
}
