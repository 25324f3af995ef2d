/*
 * Stand-in for Google Maps Android API (com.google.android.gms.maps), whose served build is made on
 * AndroidX fragments and can't be used with the support library here. GoogleMap: holds the camera
 * position, which moveCamera sets at once and animateCamera sets when its animation ends (a newer
 * animation cancels the one still running); dragging the map area pans the camera; listeners hear
 * every camera change. No tiles are drawn: the map area is a plain solid colour. With the
 * my-location layer on, the my-location button moves the camera to the device's last known location.
 */
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    private static final int DEFAULT_ANIMATION_MS = 500;
    /** Width of the whole world in dp at zoom 0 (the Web Mercator tile size). */
    private static final double WORLD_DP = 256.0;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings(this);
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private OnCameraChangeListener onCameraChangeListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private boolean myLocationEnabled;
    private Runnable runningAnimation;
    private CancelableCallback runningCallback;
    private FrameLayout mapView;
    private View myLocationButton;

    GoogleMap(Context context) {
        this.context = context;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.apply(cameraPosition));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    /**
     * The public API throws IllegalArgumentException when durationMs is not strictly positive;
     * this stub accepts any value and shows no in-between frames, so the camera jumps to the
     * target once the delay passes.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition target = update.apply(cameraPosition);
        runningCallback = callback;
        runningAnimation = new Runnable() {
            @Override
            public void run() {
                runningAnimation = null;
                runningCallback = null;
                setCamera(target);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        handler.postDelayed(runningAnimation, durationMs);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    /**
     * Unlike the public API, which throws SecurityException when no location permission is
     * granted, this stub checks no permission and draws no my-location dot; the flag only decides
     * whether the button is visible.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateMyLocationButton();
    }

    private void cancelAnimation() {
        if (runningAnimation != null) {
            handler.removeCallbacks(runningAnimation);
            runningAnimation = null;
            CancelableCallback callback = runningCallback;
            runningCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        LatLng target = position.target != null ? position.target : cameraPosition.target;
        cameraPosition = new CameraPosition(target, zoom, position.tilt, position.bearing);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    /** Moves the camera so that the map follows a drag of (dx, dy) pixels. */
    private void panBy(float dx, float dy) {
        double worldPx = WORLD_DP * context.getResources().getDisplayMetrics().density
                * Math.pow(2.0, cameraPosition.zoom);
        double lng = cameraPosition.target.longitude - dx / worldPx * 360.0;
        double mercatorY = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(cameraPosition.target.latitude) / 2));
        mercatorY += dy / worldPx * 2 * Math.PI;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
        setCamera(new CameraPosition.Builder(cameraPosition).target(new LatLng(lat, lng)).build());
    }

    @SuppressLint("MissingPermission")
    private void moveToMyLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return;
        }
        if (best != null) {
            animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(best.getLatitude(), best.getLongitude()), cameraPosition.zoom));
        }
    }

    void updateMyLocationButton() {
        if (myLocationButton != null) {
            myLocationButton.setVisibility(myLocationEnabled && uiSettings.myLocationButtonEnabled
                    ? View.VISIBLE : View.GONE);
        }
    }

    /** The map area: a plain coloured view that pans the camera when dragged. */
    @SuppressLint("ClickableViewAccessibility")
    View createView(Context viewContext) {
        float density = viewContext.getResources().getDisplayMetrics().density;
        mapView = new FrameLayout(viewContext);
        mapView.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        mapView.setOnTouchListener(new View.OnTouchListener() {
            private float lastX;
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first pointer's motion pans the camera here: the public map's
                // pinch-zoom, rotate, tilt and fling gestures have no effect in this stub.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        cancelAnimation();
                        lastX = event.getX();
                        lastY = event.getY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        panBy(event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                        return true;
                    default:
                        return true;
                }
            }
        });

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        circle.setStroke(Math.round(6 * density), Color.rgb(0x42, 0x85, 0xF4));
        myLocationButton = new View(viewContext);
        myLocationButton.setBackground(circle);
        myLocationButton.setContentDescription("My Location");
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMyLocationButtonClickListener == null
                        || !onMyLocationButtonClickListener.onMyLocationButtonClick()) {
                    moveToMyLocation();
                }
            }
        });
        int size = Math.round(40 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        params.setMargins(0, Math.round(12 * density), Math.round(12 * density), 0);
        mapView.addView(myLocationButton, params);
        updateMyLocationButton();
        return mapView;
    }
}
