/**
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), not served here (native renderer): converts between
 * map coordinates and view pixels with the Web Mercator projection (256-pixel tiles), the camera target at
 * the centre of the map view.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.worldSize = 256 * Math.pow(2, camera.zoom);
        this.centreX = x(camera.target.longitude);
        this.centreY = y(camera.target.latitude);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(x(latLng.longitude) - centreX + width / 2.0),
                (int) Math.round(y(latLng.latitude) - centreY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = point.x - width / 2.0 + centreX;
        double wy = point.y - height / 2.0 + centreY;
        double longitude = wx / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
        return new LatLng(latitude, longitude);
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
