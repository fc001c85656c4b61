/*
 * TimerTask with three jobs for a MainActivity. Action 0 starts lock task mode while the window
 * has focus and the data semaphore is free. Action 1 posts TaskRunnable 2 to the UI thread once no
 * dialog is showing, and otherwise reschedules the lock-task timer a bounded number of times. Any
 * other action checks plan expiry once the configuration is complete.
 */
package app.support;

import app.dispatch.TaskRunnable;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.MainActivity;

import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public final class MainActivityTimerTask extends TimerTask
{
	public final MainActivity activity;
	private final int action;

	public MainActivityTimerTask(MainActivity activity, int action)
	{
		super();
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void run()
	{

		switch (action)
		{
			case 0:
			{
				MainActivity activity = this.activity;
				if (activity.hasWindowFocus())
				{
					Semaphore dataSync = activity.dataSemaphore;
					// tryAcquire never blocks the timer thread: if the data semaphore is held,
					// this tick does nothing, and the permit is returned in finally.
					if (dataSync.tryAcquire())
						try
						{
							if (!activity.isLockTaskActive())
							{
								// lastFocusTime is set in wall-clock milliseconds just before lock
								// task starts.
								activity.lastFocusTime = new Date().getTime();
								activity.startLockTask();
							}
						} finally
						{
							dataSync.release();
						}
				}
				break;
			}
			case 1:
			{
				MainActivity activity = this.activity;
				if (!((AppContext) activity.getApplicationContext()).dialogShowing)
				{
					activity.retryCount = 0;
					activity.runOnUiThread
							(new TaskRunnable(2, this));
				} else
				{
					// Reschedules while the count is 0 to 10; for example, a count of 10 becomes
					// 11 and reschedules once more, while 11 stops the retries. The count goes
					// back to 0 once no dialog is showing.
					int count = activity.retryCount;
					if (count <= 10)
					{
						activity.retryCount = count + 1;
						activity.lockTaskTimer = null;
						activity.scheduleLockTaskTimer();
					}
				}
				break;
			}
			default:
			{
				MainActivity activity = this.activity;
				if (activity.config.isFullyConfigured())
					activity.checkPlanExpired();
				break;
			}
		}
	}
}
