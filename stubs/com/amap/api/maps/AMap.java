// Stand-in for the AMap 3D map SDK (a renderer with Android-only native code, not served):
// the map object keeps its markers, lines and camera; nothing is rendered. The nested listener
// types are named only, by the SDK interfaces in com.autonavi.amap.mapcore.overlay.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.9, 116.4), 10);
    private boolean myLocationEnabled;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public interface CancelableCallback {}
    public interface InfoWindowAdapter {}
    public interface OnCacheRemoveListener {}
    public interface OnCameraChangeListener {}
    public interface OnIndoorBuildingActiveListener {}
    public interface OnInfoWindowClickListener {}
    public interface OnMapClickListener {}
    public interface OnMapLoadedListener {}
    public interface OnMapLongClickListener {}
    public interface OnMapScreenShotListener {}
    public interface OnMapTouchListener {}
    public interface OnMarkerClickListener {}
    public interface OnMarkerDragListener {}
    public interface OnMyLocationChangeListener {}
    public interface OnPOIClickListener {}
    public interface OnPolylineClickListener {}
    public interface onMapPrintScreenListener {}
}
