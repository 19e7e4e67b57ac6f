/*
 * Declares the base contract for shape overlays that CircleDelegate, CircleStyleDelegate,
 * GroundOverlayDelegate, NavigateArrowDelegate, PolygonDelegate and PolylineDelegate extend. It
 * covers id, type, z-index, visibility, clickability and removal. Only destroy, isClickable and
 * setClickable lack the RemoteException clause.
 */
package com.autonavi.amap.mapcore.overlay;

import android.os.RemoteException;

public interface OverlayDelegate {
   void destroy();

   String getId() throws RemoteException;

   int getOverlayType() throws RemoteException;

   float getZIndex() throws RemoteException;

   boolean isClickable();

   /**
    * Takes an OverlayDelegate, so it compares only within this hierarchy.
    */
   boolean isSameOverlay(OverlayDelegate other) throws RemoteException;

   boolean isVisible() throws RemoteException;

   void remove() throws RemoteException;

   void setClickable(boolean clickable);

   void setVisible(boolean visible) throws RemoteException;

   void setZIndex(float zIndex) throws RemoteException;
}
