/*
 * Stand-in for Google Maps Android API (com.google.android.gms.maps), whose served build is made on
 * AndroidX fragments and can't be used with the support library here. OnMapReadyCallback: told
 * by SupportMapFragment.getMapAsync when the map can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
