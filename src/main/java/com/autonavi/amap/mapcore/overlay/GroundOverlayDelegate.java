/*
 * Extends OverlayDelegate for an image overlay given through setImage as a BitmapDescriptor. It
 * declares accessors both for a LatLngBounds and for a LatLng position with float width, height
 * and bearing, and how those two placements stay consistent is left to the implementing class.
 * Every method declares RemoteException.
 */
package com.autonavi.amap.mapcore.overlay;

import android.os.RemoteException;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public interface GroundOverlayDelegate extends OverlayDelegate {
   float getBearing() throws RemoteException;

   LatLngBounds getBounds() throws RemoteException;

   float getHeight() throws RemoteException;

   LatLng getPosition() throws RemoteException;

   /**
    * Transparency is a float here, while PolylineDelegate uses an int for the same property.
    */
   float getTransparency() throws RemoteException;

   float getWidth() throws RemoteException;

   /**
    * Anchor is set as a pair of floats in one call and has no getter in this interface.
    */
   void setAnchor(float anchorU, float anchorV) throws RemoteException;

   void setBearing(float bearing) throws RemoteException;

   void setBounds(LatLngBounds bounds) throws RemoteException;

   void setHeight(float height) throws RemoteException;

   void setImage(BitmapDescriptor image) throws RemoteException;

   void setPosition(LatLng position) throws RemoteException;

   void setWidth(float width) throws RemoteException;
}
