/*
 * Extends ObjectOverlayDelegate with marker features. These are icons given singly or as a list
 * with an int period, title and snippet text, info window display and offsets, dragging, flat and
 * perspective flags, a separate IPoint geo point, animation hooks, and access to a
 * MarkerOptionsDelegate.
 */
package com.autonavi.amap.mapcore.overlay;

import android.os.RemoteException;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.animation.Animation;
import com.autonavi.amap.mapcore.IPoint;

import java.util.ArrayList;

public interface MarkerDelegate extends ObjectOverlayDelegate {
   /**
    * Icons come back as an ArrayList, and setIcons takes one; setIcon supplies a single
    * BitmapDescriptor.
    */
   ArrayList<BitmapDescriptor> getIcons() throws RemoteException;

   /**
    * The IPoint accessors sit alongside the inherited LatLng getPosition and setPosition, and
    * unlike those they declare no RemoteException.
    */
   IPoint getGeoPoint();

   MarkerOptionsDelegate getOptionsDelegate();

   int getPeriod() throws RemoteException;

   String getSnippet() throws RemoteException;

   String getTitle() throws RemoteException;

   void hideInfoWindow() throws RemoteException;

   boolean isAnimating();

   boolean isDraggable() throws RemoteException;

   /**
    * Two separate boolean queries, isInfoWindowShown and isInfoWindowVisible, are declared, and
    * neither declares RemoteException.
    */
   boolean isInfoWindowShown();

   boolean isInfoWindowVisible();

   boolean isInScreen();

   /**
    * setAnimation, setAnimationListener and isAnimating match signatures in AnimationController
    * and AnimationHost, although this interface extends neither.
    */
   void setAnimation(Animation animation);

   void setAnimationListener(Animation.AnimationListener listener);

   void setDraggable(boolean draggable) throws RemoteException;

   void setFlat(boolean flat) throws RemoteException;

   void setGeoPoint(IPoint point);

   void setIcon(BitmapDescriptor icon) throws RemoteException;

   void setIcons(ArrayList<BitmapDescriptor> icons) throws RemoteException;

   void setInfoWindowEnabled(boolean enabled);

   /**
    * Takes the offsets as two ints.
    */
   void setInfoWindowOffset(int offsetX, int offsetY);

   void setPeriod(int period) throws RemoteException;

   void setPerspective(boolean perspective) throws RemoteException;

   void setSnippet(String snippet) throws RemoteException;

   void setTitle(String title) throws RemoteException;

   void showInfoWindow() throws RemoteException;

   void updateInfoWindow() throws RemoteException;
}
