/**
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), not served here (its renderer is native and is not
 * rebuilt): a plain view holding the AMap state. Dragging it pans the camera; the lifecycle calls keep the
 * camera across recreation and start/stop the map's location source.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "com.amap.api.maps.MapView.camera";

    private final AMap map = new AMap(this);
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] saved = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (saved != null) map.setCamera(new CameraPosition(new LatLng(saved[0], saved[1]), (float) saved[2]), true);
    }

    public void onResume() {
        map.setResumed(true);
    }

    public void onPause() {
        map.setResumed(false);
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    public void onDestroy() {
        map.setResumed(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // posted, so the view has its size when the map reports it is loaded
        post(map::attached);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                Point centre = new Point(Math.round(getWidth() / 2f - (event.getX() - lastX)),
                        Math.round(getHeight() / 2f - (event.getY() - lastY)));
                lastX = event.getX();
                lastY = event.getY();
                dragged = true;
                LatLng target = map.getProjection().fromScreenLocation(centre);
                map.setCamera(new CameraPosition(target, map.getCameraPosition().zoom), false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged) map.setCamera(map.getCameraPosition(), true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
