/*
 * Declares the fragment-facing side of the map. It has an initialize step that takes an Activity,
 * AMapOptions and a saved Bundle, the standard fragment lifecycle callbacks, and getMap, which
 * hands out the MapDelegate. Every lifecycle method declares RemoteException, while
 * setAMapOptions, setContext and setVisibility do not.
 */
package com.autonavi.amap.mapcore.overlay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMapOptions;

public interface MapFragmentDelegate {
   MapDelegate getMap() throws RemoteException;

   /**
    * Both initialize and onCreate receive a saved-state Bundle.
    */
   void initialize(Activity activity, AMapOptions options, Bundle savedState) throws RemoteException;

   boolean isMapCreated() throws RemoteException;

   /**
    * Mirrors the Fragment onCreateView signature and returns the View to place in the container.
    */
   View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) throws RemoteException;

   void onCreate(Bundle savedState) throws RemoteException;

   void onDestroy() throws RemoteException;

   void onLowMemory() throws RemoteException;

   void onPause() throws RemoteException;

   void onResume() throws RemoteException;

   /**
    * Receives the Bundle to write into, while onCreate and initialize receive the saved one.
    */
   void onSaveInstanceState(Bundle outState) throws RemoteException;

   void onStop() throws RemoteException;

   void setAMapOptions(AMapOptions options);

   void setContext(Context context);

   /**
    * Takes an int visibility value in the form used by View.setVisibility.
    */
   void setVisibility(int visibility);
}
