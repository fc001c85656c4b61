package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.accesscontrol.AccessControlFragment;
import es.gartetix.pgplanning.pgtime.R;

public final class LocationUpdateListener implements LocationListener{

	private static final String TAG = "AccessControl";

	public final LocationTracker tracker; 	// Outer Class

	public LocationUpdateListener(LocationTracker tracker) { this.tracker=tracker; }

	/**
	 * Overrides the method to provide updated position results.
	 *
	 * @param loc the new location information from the provider.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		//TODO: Review this precision conversion
		float lat  = (float)loc.getLatitude();
		float lng  = (float)loc.getLongitude();
		float acc  = loc.getAccuracy();
		Position position = new Position();
		position.latitude = lat;
		position.longitude = lng;
		position.accuracy = acc;
		this.tracker.location = position;

		Log.d(TAG, "Location Changed: " + tracker.location.toString());
		boolean firstLocation = !tracker.hasFix;
		tracker.hasFix = true;
		AccessControlFragment fragment = tracker.fragment;
		Position current = tracker.location;
		fragment.locationLayout.setVisibility(View.VISIBLE);
		if (current != null) {
			// Formatted latitude/longitude text
			fragment.locationText.setText(fragment.activityContext.getString(R.string.location_format, current.latitude, current.longitude));
		} else {
			// "Obtaining GPS location" text
			fragment.locationText.setText(2131820807);
		}

		if (firstLocation) {
			// Restart updates after first new valid location.
			tracker.locationManager.removeUpdates(tracker.listener);
			tracker.startLocationUpdates();
		}
	}

	/**
	 * Overrides the method to provide status change.
	 *
	 * @param provider the provider that had changed status.
	 * @param stat the new status of the provider.
	 * @param bun any optional information that is in the bundle.
	 */
	@Override
	public void onStatusChanged(String provider, int stat, Bundle bun) {
		Log.v(TAG, "Location status changed");
	}

	/**
	 * Overrides the method to notify that a location provider is disabled.
	 *
	 * @param provider the provider that is now disabled.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		Log.v(TAG, "Location provider disabled");
	}

	/**
	 * Overrides the method to notify that a location has been enabled.
	 *
	 * @param provider the provider that is now enabled.
	 */
	@Override
	public void onProviderEnabled(String provider) {
		Log.v(TAG, "Location provider enabled");
	}
}
