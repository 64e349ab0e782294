/** Stand-in for the AMap 3D map SDK (com.amap.api.maps), not served here (native renderer): a camera move for AMap.moveCamera. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(LatLng target, float zoom) {
        this.position = new CameraPosition(target, zoom);
    }
}
