/*
 * Declares the map-level contract. It has factory methods that take an options object and return
 * the matching model type, camera moves and animations, view and zoom queries, map-type, traffic,
 * indoor and location settings, and a long run of listener setters. It also has lifecycle and
 * rendering hooks, namely onResume, onStop, onDestroy, destroyMap, startDrawing, stopDrawing,
 * stopRendering and requestRender. Most methods declare the checked RemoteException, but several
 * getters and setters do not, so callers must check each signature.
 */
package com.autonavi.amap.mapcore.overlay;

import android.location.Location;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Pair;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CustomRenderer;
import com.amap.api.maps.InfoWindowAnimationManager;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.Arc;
import com.amap.api.maps.model.ArcOptions;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.IndoorBuildingInfo;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.MyTrafficStyle;
import com.amap.api.maps.model.NavigateArrow;
import com.amap.api.maps.model.NavigateArrowOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.autonavi.amap.mapcore.MapConfig;

import java.util.ArrayList;
import java.util.List;

public interface MapDelegate {
   /**
    * Declares no checked exception, so it can be called from code that does not handle
    * RemoteException, unlike the add methods below.
    */
   void requestRender();

   /**
    * Each add method takes an options object and returns the matching model type, and each of them
    * declares RemoteException.
    */
   Arc addArc(ArcOptions options) throws RemoteException;

   Circle addCircle(CircleOptions options) throws RemoteException;

   GroundOverlay addGroundOverlay(GroundOverlayOptions options) throws RemoteException;

   Marker addMarker(MarkerOptions options) throws RemoteException;

   NavigateArrow addNavigateArrow(NavigateArrowOptions options) throws RemoteException;

   Polygon addPolygon(PolygonOptions options) throws RemoteException;

   Polyline addPolyline(PolylineOptions options) throws RemoteException;

   Text addText(TextOptions options) throws RemoteException;

   TileOverlay addTileOverlay(TileOverlayOptions options) throws RemoteException;

   /**
    * Takes a list of MarkerOptions plus a boolean flag and returns an ArrayList of Marker. The
    * signature does not fix whether the result keeps the input order.
    */
   ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> optionsList, boolean moveToCenter) throws RemoteException;

   /**
    * Returns a float for two LatLng points; the signature does not fix the unit.
    */
   float calculateLineDistance(LatLng start, LatLng end);

   /**
    * Takes four int edges and two LatLng points and returns a Pair of Float and LatLng, so callers
    * read pair.first as the Float and pair.second as the LatLng.
    */
   Pair<Float, LatLng> calculateZoomAndCenter(int left, int right, int top, int bottom, LatLng first, LatLng second);

   /**
    * The two animate variants differ only in the explicit long duration, and both accept a
    * CancelableCallback.
    */
   void animateCameraWithCallback(CameraUpdate update, AMap.CancelableCallback callback) throws RemoteException;

   void animateCameraWithDuration(CameraUpdate update, long duration, AMap.CancelableCallback callback) throws RemoteException;

   void clear() throws RemoteException;

   void destroyMap();

   CameraPosition getCameraPosition() throws RemoteException;

   /**
    * Returns an android.os.Handler, so callers can post Runnables to the thread of that Handler's
    * Looper.
    */
   Handler getMainHandler();

   List<Marker> getMapScreenMarkers() throws RemoteException;

   /**
    * Returns the MapConfig without declaring RemoteException, unlike most other getters here.
    */
   MapConfig getMapConfig();

   int getMapHeight() throws RemoteException;

   /**
    * Map type is a plain int, read here and written by setMapType, which unlike this getter
    * declares RemoteException.
    */
   int getMapType();

   int getMapWidth() throws RemoteException;

   Location getMyLocation() throws RemoteException;

   /**
    * Read as an int and written back through setLogoPositionValue with the same int type.
    */
   int getLogoPosition();

   /**
    * The zoom bounds are floats with matching setters setMaxZoomLevel and setMinZoomLevel, while
    * the current level comes from getZoomLevel.
    */
   float getMaxZoomLevel();

   float getMinZoomLevel();

   Projection getProjection() throws RemoteException;

   float getScalePerPixel();

   UiSettings getUiSettings() throws RemoteException;

   View getView() throws RemoteException;

   float getZoomLevel() throws RemoteException;

   InfoWindowAnimationManager getInfoWindowAnimationManager();

   boolean isIndoorEnabled();

   boolean isMyLocationButtonEnabled() throws RemoteException;

   boolean isMyLocationEnabled() throws RemoteException;

   boolean isTrafficEnabled() throws RemoteException;

   /**
    * Both camera moves take a single CameraUpdate and no callback, in contrast to the animate
    * variants above.
    */
   void moveCamera(CameraUpdate update) throws RemoteException;

   void moveCameraNoAnimation(CameraUpdate update) throws RemoteException;

   /**
    * The lifecycle hooks here are onResume, onStop and onDestroy; the fragment-level onPause and
    * onCreate live in MapFragmentDelegate.
    */
   void onDestroy();

   void onResume();

   void onStop();

   void refreshMap() throws RemoteException;

   /**
    * Declares no RemoteException, unlike most of the listener setters that follow.
    */
   void setAMapGestureListener(AMapGestureListener listener);

   void setAllGesturesEnabled(boolean enabled) throws RemoteException;

   void setBearing(float bearing);

   /**
    * Takes the style as a single String and declares no checked exception.
    */
   void setCustomMapStyle(String style);

   void setCustomRenderer(CustomRenderer renderer) throws RemoteException;

   void setIndoorBuildingInfo(IndoorBuildingInfo info) throws RemoteException;

   void setIndoorEnabled(boolean enabled) throws RemoteException;

   void setIndoorSwitchEnabled(boolean enabled) throws RemoteException;

   void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) throws RemoteException;

   void setInfoWindowEnabled(boolean enabled);

   void setLoadingEnabled(boolean enabled) throws RemoteException;

   void setLocationSource(LocationSource source) throws RemoteException;

   void setLogoPositionValue(int position);

   void setMapBounds(LatLngBounds bounds);

   void setMapRenderMode(int mode) throws RemoteException;

   void setMapTextZIndex(int zIndex);

   void setMapTouchEnabled(boolean enabled);

   void setMapType(int type) throws RemoteException;

   /**
    * Takes x, y, width, height, an int flags word and a long duration together in one call.
    */
   void setMapViewport(int x, int y, int width, int height, int flags, long duration);

   void setMaxZoomLevel(float zoom);

   void setMinZoomLevel(float zoom);

   void setMyLocationEnabled(boolean enabled) throws RemoteException;

   void setMyLocationStyle(MyLocationStyle style) throws RemoteException;

   void setMyLocationType(int type) throws RemoteException;

   void setMyTrafficStyle(MyTrafficStyle style) throws RemoteException;

   void setOnCacheRemoveListener(AMap.OnCacheRemoveListener listener) throws RemoteException;

   void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) throws RemoteException;

   void setOnIndoorBuildingActiveListener(AMap.OnIndoorBuildingActiveListener listener) throws RemoteException;

   void setOnInfoWindowClickListener(AMap.OnInfoWindowClickListener listener) throws RemoteException;

   void setOnMapClickListener(AMap.OnMapClickListener listener) throws RemoteException;

   void setOnMapLoadedListener(AMap.OnMapLoadedListener listener) throws RemoteException;

   void setOnMapLongClickListener(AMap.OnMapLongClickListener listener) throws RemoteException;

   /**
    * This setter and setOnMapPrintScreenListener below declare no RemoteException, unlike the
    * surrounding listener setters.
    */
   void setOnMapScreenShotListener(AMap.OnMapScreenShotListener listener);

   void setOnMapTouchListener(AMap.OnMapTouchListener listener) throws RemoteException;

   void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) throws RemoteException;

   void setOnMarkerDragListener(AMap.OnMarkerDragListener listener) throws RemoteException;

   void setOnMyLocationChangeListener(AMap.OnMyLocationChangeListener listener) throws RemoteException;

   void setOnPOIClickListener(AMap.OnPOIClickListener listener) throws RemoteException;

   void setOnPolylineClickListener(AMap.OnPolylineClickListener listener) throws RemoteException;

   void setOnMapPrintScreenListener(AMap.onMapPrintScreenListener listener);

   /**
    * Takes two int screen coordinates.
    */
   void setPointToCenter(int x, int y) throws RemoteException;

   void setTrafficEnabled(boolean enabled) throws RemoteException;

   void setZOrderOnTop(boolean onTop) throws RemoteException;

   void setZoom(float zoom) throws RemoteException;

   void setZoomGesturesEnabled(boolean enabled) throws RemoteException;

   /**
    * startDrawing declares no checked exception while stopDrawing does, so code that stops drawing
    * has to handle RemoteException.
    */
   void startDrawing();

   void stopDrawing() throws RemoteException;

   void stopRendering();
}
