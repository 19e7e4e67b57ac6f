/*
 * Wraps a MarkerOptions object. getMarkerOptions and setMarkerOptions exchange the whole object,
 * and individual setters cover position, title, snippet, rotation, alpha, the clickable,
 * draggable, flat and info-window flags, and period. No method here declares RemoteException.
 */
package com.autonavi.amap.mapcore.overlay;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public interface MarkerOptionsDelegate {
   MarkerOptions getMarkerOptions();

   /**
    * Z-index is readable here but has no setter in this interface.
    */
   float getZIndex();

   int getPeriod();

   boolean isClickable();

   boolean isFlat();

   boolean isInfoWindowEnabled();

   void setAlpha(float alpha);

   void setClickable(boolean clickable);

   void setDraggable(boolean draggable);

   void setFlat(boolean flat);

   void setInfoWindowEnabled(boolean enabled);

   void setMarkerOptions(MarkerOptions options);

   void setPeriod(int period);

   void setPosition(LatLng position);

   void setRotateAngle(float angle);

   void setSnippet(String snippet);

   void setTitle(String title);
}
