/*
 * Reads a position once, in the constructor, and exposes it through getters; nothing in the class
 * updates it later, so a fresh reading needs a new instance. The last known GPS fix is tried
 * first, which needs fine permission. Failing that, the network provider's fix is tried, which
 * accepts either permission. showSettingsAlert offers the system location settings through a
 * dialog.
 */
package com.velnemex.prosehat.utilities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * The device's current position, taken when it is created from the GPS or, failing that, the
 * network provider. canGetLocation tells whether a position was found.
 */
public class GPSTracker {
    private final Context context;
    /**
     * Stays false, with latitude and longitude left at 0.0, when no location service, permission,
     * enabled provider or stored fix is found; callers must check it before using the coordinates.
     */
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a location service the tracker stays unable to locate.
        if (locationManager == null) return;
        boolean finePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarsePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        Location location = null;
        // getLastKnownLocation returns a cached fix rather than requesting a new one, so it can be
        // null even with the provider enabled.
        if (finePermission && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // Tried only when GPS gave nothing. Example: with only coarse permission and the network
        // provider on, a stored network fix is used; with neither permission, location stays null.
        if (location == null && (finePermission || coarsePermission) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Set only here, so it is true exactly when a fix was copied.
            canGetLocation = true;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to turn on location in the settings.
     */
    public void showSettingsAlert() {
        // A dialog needs a context that can show windows, such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle("Pengaturan GPS")
                .setMessage("GPS tidak aktif. Buka pengaturan untuk mengaktifkan lokasi?")
                .setPositiveButton("Pengaturan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only closes the dialog; the stored position is unchanged.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
