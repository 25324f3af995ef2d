/*
 * Stand-in for Google Maps Android API (com.google.android.gms.maps), whose served build is made on
 * AndroidX fragments and can't be used with the support library here. CameraUpdateFactory: makes
 * the CameraUpdates the app uses (to a place and zoom, zoom in, zoom to, to a camera position).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition.Builder(current).target(latLng).zoom(zoom).build();
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition.Builder(current).zoom(current.zoom + 1.0f).build();
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition.Builder(current).zoom(zoom).build();
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return cameraPosition;
            }
        };
    }
}
