package com.renleto.metershare.android.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.renleto.metershare.appvariable.GlobalVariables;

/**
 * Subclasses supply onLocationChanged, which gets the first location on connect and then every
 * periodic update. The owner must call onStart and onStop.
 */
public abstract class HistoryLocationListener implements LocationListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	private LocationRequest mLocationRequest;
	private LocationClient mLocationClient;
	private Activity current;
	public String provider;

	/**
	 * Static, so every instance shares one lock and latitude and longitude are always written as a
	 * pair.
	 */
	static final Object locationHistoryLock = new Object();

	/**
	 * Both intervals are 5000 ms, so updates arrive at most every 5 seconds.
	 */
	public HistoryLocationListener(Activity activity) {
		current = activity;

		// Create a new global location parameters object
		mLocationRequest = LocationRequest.create();

		/*
		 * Set the update interval
		 */
		mLocationRequest.setInterval(5000L);

		// Use high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		// Set the fastest update interval
		mLocationRequest
				.setFastestInterval(5000L);

		// Create a new location client, using the enclosing class to
		// handle callbacks.
		mLocationClient = new LocationClient(activity, this, this);

	}

	/**
	 * A null location is ignored. The cast to float keeps about seven significant digits of each
	 * coordinate.
	 */
	public void saveLocationToHistory(Location locationObj) {
		if(locationObj!=null){
		synchronized (locationHistoryLock) {
			SharedPreferences settings = current
					.getSharedPreferences(
							GlobalVariables.getUserSharedPreference(),
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putFloat("latitude",
					(float) locationObj.getLatitude());
			editor.putFloat("longitude",
					(float) locationObj.getLongitude());
			// commit writes synchronously and returns only once the values are stored.
			editor.commit();
		}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// The resolving activity reports back to the owning activity with request code 9000.
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(current,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);

			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {

			showErrorDialog(connectionResult.getErrorCode());
		}
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		if (servicesConnected()) {
			// getLastLocation is null when no fix is known. If no coordinates were ever stored,
			// the fallback location is 0,0.
			if (mLocationClient.getLastLocation() != null) {
				onLocationChanged(mLocationClient.getLastLocation());
			} else {
				// Fall back to the last location that saveLocationToHistory stored
				Location loc = new Location("HistoryProvider");
				SharedPreferences sp = current
						.getSharedPreferences(
								GlobalVariables.getUserSharedPreference(),
								Context.MODE_PRIVATE);
				loc.setLatitude(sp.getFloat(
						"latitude", 0f));
				loc.setLongitude(sp.getFloat(
						"longitude", 0f));
				onLocationChanged(loc);
			}
			// Periodic updates start only after a first location has been delivered, and only when
			// Play services is available.
			startPeriodicUpdates();
		}

	}

	private void showErrorDialog(int errorCode) {

		// Get the error dialog from Google Play services
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
				current, CONNECTION_FAILURE_RESOLUTION_REQUEST);

		if (errorDialog != null) {

			errorDialog.show();
		}
	}

	/**
	 * When this returns false it has already shown the Play services error dialog, if one is
	 * available.
	 */
	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(current);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
			// Google Play services was not available for some reason
		} else {

			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
					resultCode, current, 0);

			if (errorDialog != null) {

				errorDialog.show();
			}

			return false;
		}
	}

	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/**
	 * Updates are removed only while connected; disconnect runs either way.
	 */
	public void onStop() {

		// If the client is connected
		if (mLocationClient.isConnected()) {
			stopPeriodicUpdates();
		}

		// After disconnect() is called, the client is considered "dead".

		mLocationClient.disconnect();
	}

	/**
	 * connect returns at once; the result arrives through onConnected or onConnectionFailed.
	 */
	public void onStart() {
		mLocationClient.connect();
	}

	private void startPeriodicUpdates() {
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}

	/**
	 * In response to a request to stop updates, send a request to Location
	 * Services
	 */
	private void stopPeriodicUpdates() {
		mLocationClient.removeLocationUpdates(this);
	}

}
