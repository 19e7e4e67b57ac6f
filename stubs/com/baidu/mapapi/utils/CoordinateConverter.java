// Stand-in for the Baidu map SDK (a renderer with Android-only native code, not served):
// turns a GPS (WGS-84) point into Baidu's BD-09 coordinates: the GCJ-02 offset (done by the
// AMap stand-in's converter) and then the published BD-09 shift.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { GPS }

    private CoordType from;
    private LatLng source;

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        source = point;
        return this;
    }

    public LatLng convert() {
        double lat = source.latitude, lng = source.longitude;
        if (from == CoordType.GPS) {
            com.amap.api.maps.model.LatLng gcj = new com.amap.api.maps.CoordinateConverter(null)
                    .from(com.amap.api.maps.CoordinateConverter.CoordType.GPS)
                    .coord(new com.amap.api.maps.model.LatLng(lat, lng)).convert();
            lat = gcj.latitude;
            lng = gcj.longitude;
        }
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
