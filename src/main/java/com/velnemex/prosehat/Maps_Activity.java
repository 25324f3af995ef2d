/*
 * Lets the user choose a point by panning a Google Map: the camera center is tracked in
 * TEMP_LOCATION, and the save button copies it into AppConstans.lat and lng before finishing. The
 * start point comes from the "lat" and "lng" extras, or from GPSTracker when latitude is zero,
 * with MONAS as the fallback. Map setup waits for getMapAsync and then for the location
 * permission, which on Android M and later may arrive through onRequestPermissionsResult.
 */
package com.velnemex.prosehat;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.utilities.GPSTracker;

public class Maps_Activity extends AppCompatActivity implements OnMapReadyCallback{

	private UiSettings mUiSettings;
	private GoogleMap map;

	/**
	 * A latitude of 0 marks the location as unknown, and setMap then asks GPSTracker for one.
	 */
	private LatLng MY_LOCATION = new LatLng(0, 0);
	/**
	 * Last camera center reported by the change listener; this is what the save button stores.
	 */
	private LatLng TEMP_LOCATION = new LatLng(0, 0);
	/**
	 * Fixed fallback coordinate and first camera target.
	 */
	private LatLng MONAS = new LatLng(-6.1756484, 106.8227754);
	private GPSTracker gps;

	private String TAG = "PERMISSION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);

		Bundle b = getIntent().getExtras();
		try
		{
			MY_LOCATION = new LatLng(b.getDouble("lat"), b.getDouble("lng"));
		}   
		catch( Throwable e)
		{

		}

		setContent();
		setNavigation();
	}

	private void setContent()
	{
		// Any failure to find the map fragment is swallowed, and no map callback follows.
		try{ 
			SupportMapFragment mapFragment =
					(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.framentMap);
			mapFragment.getMapAsync(this);
		}
		catch( Throwable e )
		{

		}
	}

	private void setNavigation()
	{ 

		findViewById(R.id.btn_simpan).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the current pan center in globals for the calling screen to read after
				// finish.
				MY_LOCATION = TEMP_LOCATION;
				AppConstans.lat = TEMP_LOCATION.latitude;
				AppConstans.lng = TEMP_LOCATION.longitude;
				finish();
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;		
		// If the permission is missing, the check requests it, and setMap waits for
		// onRequestPermissionsResult.
		if(isMapPermissionGranted())
		{
			setMap();
		}
		mUiSettings = map.getUiSettings();
		mUiSettings.setMyLocationButtonEnabled(true);

		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
	}

	public boolean isMapPermissionGranted()
	{		
		// Below M, permissions are granted at install time, so true is returned without asking;
		// from M on, only fine location is checked and requested.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{		
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				Log.v(TAG,"Permission is granted");
				return true;
			} 
			else
			{
				Log.v(TAG,"Permission is revoked");
				// Request code 1 is not checked in onRequestPermissionsResult, which looks only at
				// the first result.
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
				return false;
			}
		}
		else
		{
			Log.v(TAG,"Permission is granted");
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// An empty result array, as when the request is interrupted, counts as a denial and shows
		// the toast.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
		{
			setMap();
		}
		else
		{
			Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
		}
	}


	private void setMap()
	{ 
		// setMyLocationEnabled needs a location permission, so setup stops if neither is held.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { 
			return;
		}
		map.setMyLocationEnabled(true);
		// A point exactly on the equator also triggers a fresh GPS lookup.
		if(MY_LOCATION.latitude == 0){
			getCurrentLocation();
		}

		map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			@Override
			public boolean onMyLocationButtonClick() {
				// Returning false keeps the map's default move to the device location.
				return false;
			}
		});
		// The camera first jumps to MONAS, then the later animations take over and end on
		// MY_LOCATION at zoom 13 with a 30 degree tilt.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(MONAS , 15.0f));
		map.animateCamera(CameraUpdateFactory.zoomIn());
		map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);


		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(MY_LOCATION)      // Sets the center of the map to location user
				.zoom(13)                   // Sets the zoom
				.tilt(30)                   // Sets the tilt of the camera to 30 degrees
				.build();

		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {

				// Every pan or zoom updates TEMP_LOCATION, so it follows the center where the user
				// settles.
				TEMP_LOCATION = new LatLng(cameraPosition.target.latitude,cameraPosition.target.longitude);

			}
		});
	}

	public void getCurrentLocation()
	{
		// If GPSTracker cannot give a location, it shows its settings alert and MONAS is used
		// instead.
		gps = new GPSTracker(Maps_Activity.this);

		// check if GPS enabled		
		if(gps.canGetLocation())
		{

			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();			
			MY_LOCATION = new LatLng(latitude, longitude);
		}
		else
		{
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
			MY_LOCATION = MONAS;
		}
	}
}
