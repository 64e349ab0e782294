/**
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), not served here (its renderer is native and is not
 * rebuilt): the map's state in memory. Camera moves (from moveCamera or a drag on the MapView) update the
 * camera position and call the camera listener on the main thread; the loaded listener fires once the view is
 * attached and laid out; with my-location enabled the LocationSource is activated while the view is resumed.
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
    /** Locate once. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    /** The SDK's initial view: central Beijing at city zoom. */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private boolean loaded;
    private boolean loadedReported;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean sourceActive;
    private boolean resumed = true;
    private Location myLocation;

    private final LocationSource.OnLocationChangedListener locationListener = location -> myLocation = location;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.position, true);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (loaded) handler.post(this::reportLoaded);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(this, options);
    }

    public void setLocationSource(LocationSource source) {
        if (sourceActive) deactivateSource();
        locationSource = source;
        updateSource();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateSource();
    }

    /** LOCATION_TYPE_LOCATE, the only type here, is what the map does anyway: it takes each reported position. */
    public void setMyLocationType(int type) {
    }

    /** The last position the LocationSource reported, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    void setCamera(CameraPosition position, boolean finished) {
        camera = position;
        final OnCameraChangeListener listener = cameraChangeListener;
        if (listener == null) return;
        handler.post(() -> {
            listener.onCameraChange(position);
            if (finished) listener.onCameraChangeFinish(position);
        });
    }

    void attached() {
        loaded = true;
        reportLoaded();
    }

    void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateSource();
    }

    private void reportLoaded() {
        if (loadedReported || mapLoadedListener == null) return;
        loadedReported = true;
        mapLoadedListener.onMapLoaded();
    }

    private void updateSource() {
        boolean wanted = myLocationEnabled && resumed && locationSource != null;
        if (wanted && !sourceActive) {
            sourceActive = true;
            locationSource.activate(locationListener);
        } else if (!wanted && sourceActive) {
            deactivateSource();
        }
    }

    private void deactivateSource() {
        sourceActive = false;
        locationSource.deactivate();
    }
}
