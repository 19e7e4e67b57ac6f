package mapview;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * MapController over an AMap view.
 */
public class AmapController implements MapController {
    private static final float STREET_ZOOM = 17;
    private final MapView mapView;
    private final AMap map;

    public AmapController(MapView mapView) {
        this.mapView = mapView;
        this.map = mapView.getMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        map.setMyLocationEnabled(enabled);
    }

    @Override
    public void moveCenter(double latitude, double longitude, boolean zoomIn) {
        LatLng target = new LatLng(latitude, longitude);
        map.animateCamera(zoomIn ? CameraUpdateFactory.newLatLngZoom(target, STREET_ZOOM)
                : CameraUpdateFactory.newLatLng(target));
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }

    @Override
    public void setZoom(int zoom) {
        map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public void zoomToBounds(double north, double west, double south, double east) {
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                new LatLngBounds(new LatLng(south, west), new LatLng(north, east)), 50));
    }

    @Override
    public void addStartMarker(int drawable, double latitude, double longitude) {
        map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromResource(drawable)));
    }

    @Override
    public void drawPolyline(List<Location> points, int argb) {
        List<LatLng> line = new ArrayList<LatLng>();
        for (Location point : points) {
            line.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        map.addPolyline(new PolylineOptions().addAll(line).color(argb).width(10));
    }
}
