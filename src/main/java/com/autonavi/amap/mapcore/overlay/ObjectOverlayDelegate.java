/*
 * Declares the base for point-anchored overlays that MarkerDelegate and TextDelegate extend. It
 * covers a LatLng position, a float anchor pair, alpha, rotation angle, an arbitrary Object tag,
 * visibility and removal.
 */
package com.autonavi.amap.mapcore.overlay;

import android.os.RemoteException;

import com.amap.api.maps.model.LatLng;

public interface ObjectOverlayDelegate {
   void destroy();

   float getAlpha();

   float getAnchorU();

   float getAnchorV();

   String getId() throws RemoteException;

   LatLng getPosition() throws RemoteException;

   /**
    * The tag is an untyped Object, so callers must cast what they read back.
    */
   Object getTag();

   int getOverlayType();

   float getZIndex();

   /**
    * Compares only against another ObjectOverlayDelegate, not against the OverlayDelegate or
    * BaseOverlayDelegate types.
    */
   boolean isSameOverlay(ObjectOverlayDelegate other) throws RemoteException;

   boolean isVisible() throws RemoteException;

   /**
    * Returns a boolean, while OverlayDelegate and BaseOverlayDelegate declare remove as void.
    */
   boolean remove() throws RemoteException;

   void setAlpha(float alpha) throws RemoteException;

   void setAnchor(float anchorU, float anchorV) throws RemoteException;

   void setPosition(LatLng position) throws RemoteException;

   void setRotateAngle(float angle);

   void setTag(Object tag);

   void setVisible(boolean visible) throws RemoteException;
}
