package mapview;

import android.location.Location;
import android.os.Bundle;

import java.util.List;

/**
 * The run screen's map, whichever SDK draws it: lifecycle, camera, the start marker and the track.
 */
public interface MapController {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void setMyLocationEnabled(boolean enabled);

    /** Moves the camera to the point; with zoomIn it also zooms to street level. */
    void moveCenter(double latitude, double longitude, boolean zoomIn);

    void setCenter(double latitude, double longitude);

    void setZoom(int zoom);

    void zoomToBounds(double north, double west, double south, double east);

    void addStartMarker(int drawable, double latitude, double longitude);

    void drawPolyline(List<Location> points, int argb);
}
