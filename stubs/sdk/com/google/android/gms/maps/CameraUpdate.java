/*
 * Stand-in for Google Maps Android API (com.google.android.gms.maps), whose served build is made on
 * AndroidX fragments and can't be used with the support library here. CameraUpdate: a change of
 * the camera, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera position this update leads to from the given one. */
    abstract CameraPosition apply(CameraPosition current);
}
