/*
 * Forwards system UI visibility changes to MainActivity.handleSystemUiVisibility unless
 * maintenance mode is on, in which case they are ignored.
 */
package app.support;

import android.view.View;

import es.gartetix.pgplanning.pgtime.MainActivity;

public final class SystemUiVisibilityListener
		implements View.OnSystemUiVisibilityChangeListener
{
	private final MainActivity activity;

	public SystemUiVisibilityListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility)
	{
		MainActivity activity = this.activity;
		if (!activity.config.prefs.isMaintenanceMode())
			MainActivity.handleSystemUiVisibility(activity, visibility);
	}
}
