/** Stand-in for the AMap 3D map SDK (com.amap.api.maps), not served here (native renderer): a marker image, named by its drawable resource. */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
