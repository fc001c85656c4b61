package app.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import app.location.AppUtils;

import es.gartetix.pgplanning.pgtime.AppContext;

import java.lang.Thread.UncaughtExceptionHandler;

/**When an uncaught exception is found, handler restarts lastStartedActivity if not null,
 * unless the application is debuggable or the activity was already restarted recently.
 * In every case the exception is then passed to the previous exception handler and
 * the process exits.
 */
public final class RestartingExceptionHandler
		implements Thread.UncaughtExceptionHandler
{
	/*Will be checked before handling exception to decide
				   if we restart activity or not*/
	public Activity currentActivity;
	public AppContext application;
	public UncaughtExceptionHandler defaultHandler;
	public int activityCount;

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		final UncaughtExceptionHandler handler = defaultHandler;
		Activity activity;
		boolean alreadyRestarted = false;
		long lastStartTimeStamp = 0;
		Log.e("", "Unhandled exception intercepted: ", ex);
		if ((activity = this.currentActivity) != null)
		{
			alreadyRestarted = activity.getIntent().getBooleanExtra
					("appExceptionHandler_restarted", false);
			lastStartTimeStamp = activity.getIntent().getLongExtra
					("appExceptionHandler_lastrestarttimestamp",
							15000L + 1);
		}
		if (activity == null)
		{
			Log.d("", "The system exception handler will handle the caught exception, lastStartedActivity is null.");
			handler.uncaughtException(thread, ex);
			System.exit(10);
		} else if (
				/*If debug, let system handler handle the exception*/
				(application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
				/*Exception already has been handled by the exception handler. System handler gets exception now*/
				|| (alreadyRestarted &&
				!AppUtils.hasElapsed
						(lastStartTimeStamp, 15000)))
		{
			Log.d("", "The system exception handler will handle the caught exception.");
			handler.uncaughtException(thread, ex);
			System.exit(10);
		} else
		{
			Log.d("", "The exception will be ommited " +
					"and we will try to restart the activity.");
			Intent intent = activity.getIntent();
			intent.putExtra("appExceptionHandler_restarted", true);
			intent.putExtra("appExceptionHandler_lastrestarttimestamp",
					System.nanoTime());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.finish();
			activity.startActivity(intent);
			handler.uncaughtException(thread, ex);
			System.exit(10);
		}
	}
}
