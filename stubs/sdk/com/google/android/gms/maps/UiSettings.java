/*
 * Stand-in for Google Maps Android API (com.google.android.gms.maps), whose served build is made on
 * AndroidX fragments and can't be used with the support library here. UiSettings: the map's
 * controls; the my-location button shows when it is enabled here and the my-location layer is on.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private final GoogleMap map;
    boolean myLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.updateMyLocationButton();
    }
}
