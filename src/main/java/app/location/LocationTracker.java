package app.location;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import app.accesscontrol.AccessControlFragment;

public final class LocationTracker {

	public Context context;
	public LocationManager locationManager;
	public AccessControlFragment fragment;
	public LocationUpdateListener listener;
	public Position location;
	public boolean hasFix;


	public void startLocationUpdates() {
		boolean permited = AppUtils.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION);
		if (permited) {
			AccessControlFragment fragment = this.fragment;
			if (!this.hasFix || this.location == null) {
				// Update the fragment location UI text
				fragment.locationLayout.setVisibility(View.VISIBLE);
				fragment.locationText.setText(2131820807);
			}
			if (this.hasFix) {
				// If there was a fix. Create a request for a follow-up update in 5 minutes. If none is available. Focus on gps only.
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5 * 60 * 1000, 0, listener);
				}
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5 * 60 * 1000, 0, listener);
			} else {
				// If there is no fix. Fast updates are needed. Try to get as many as available.
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, listener);
				}
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, listener);
			}
		}
	}
}
