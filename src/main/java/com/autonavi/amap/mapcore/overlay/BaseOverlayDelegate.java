/*
 * Declares an overlay's identity, type, z-order, visibility and teardown; unlike OverlayDelegate,
 * none of its methods declare RemoteException.
 */
package com.autonavi.amap.mapcore.overlay;

public interface BaseOverlayDelegate {
   void destroy();

   String getId();

   int getOverlayType();

   float getZIndex();

   boolean isSameOverlay(BaseOverlayDelegate other);

   boolean isVisible();

   void remove();

   void setVisible(boolean visible);

   void setZIndex(float zIndex);
}
