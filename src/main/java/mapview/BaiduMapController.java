package mapview;

import android.location.Location;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * MapController over a Baidu map view.
 */
public class BaiduMapController implements MapController {
    private static final float STREET_ZOOM = 17;
    private final MapView mapView;
    private final BaiduMap map;

    public BaiduMapController(MapView mapView) {
        this.mapView = mapView;
        this.map = mapView.getMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(mapView.getContext(), savedInstanceState);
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
        map.animateMapStatus(zoomIn ? MapStatusUpdateFactory.newLatLngZoom(target, STREET_ZOOM)
                : MapStatusUpdateFactory.newLatLng(target));
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }

    @Override
    public void setZoom(int zoom) {
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
    }

    @Override
    public void zoomToBounds(double north, double west, double south, double east) {
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                .include(new LatLng(north, east)).include(new LatLng(south, west)).build()));
    }

    @Override
    public void addStartMarker(int drawable, double latitude, double longitude) {
        map.addOverlay(new MarkerOptions().position(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromResource(drawable)));
    }

    @Override
    public void drawPolyline(List<Location> points, int argb) {
        List<LatLng> line = new ArrayList<LatLng>();
        for (Location point : points) {
            line.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        map.addOverlay(new PolylineOptions().points(line).color(argb).width(10));
    }
}
