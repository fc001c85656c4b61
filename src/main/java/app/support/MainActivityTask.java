/*
 * Runnable whose action code picks one UI job for a MainActivity: the NFC and connection-scheduler
 * dialogs, showing the side panels, enabling or locking the menu button and drawer, reapplying
 * immersive mode, or navigating through checkPermissionsAndGoTo. Cases 3, 4, 6, 7, 9 and 10 poll
 * for the activity's navigationView, sleeping 100 ms between checks, until it is set or
 * AppUtils.hasElapsed reports that the 2000 limit has passed. They then post a TaskRunnable that
 * carries an action code and this task to the UI thread. Those waiting cases block their thread,
 * while the cases that touch views need the UI thread.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import app.dispatch.TaskRunnable;

import app.location.AppUtils;

import androidx.appcompat.app.AppCompatActivity;

import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;

import app.preferences.AppPreferences;

public final class MainActivityTask implements Runnable
{
	public final MainActivity activity;
	/**
	 * Codes 0 to 13 select a case; any larger or negative code behaves like 13.
	 */
	private final int action;

	public MainActivityTask(MainActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void run()
	{
		switch (action)
		{
			case 0: //askForNFC
			{
				AppCompatActivity activity = this.activity;
				boolean askForNFC;
				AppPreferences preferences;

				FragmentManager fm = activity.getSupportFragmentManager();
				/*Load application shared preferences*/
				preferences = new AppPreferences(activity);
				preferences.load();
				askForNFC = ((SharedPreferences) preferences.sharedPreferences).getBoolean("askForNFC", true);

				if (askForNFC)
					AppUtils.showDialog
							(8,
									null,
									fm,
									"MainActivity",
									activity.getResources().getString(R.string.nfcConfigTitle),
									activity.getResources().getString
											(R.string.nfcConfigQuestionMsg1),
									activity.getResources().getString(R.string.yes),
									activity.getResources()
											.getString(R.string.nfcConfigQuestionMsg2),
									activity.getResources().getString(R.string.no));
				break;
			}

			case 1:
			{
				final MainActivity activity = this.activity;

				final Context context = activity.getBaseContext();
				AppUtils.showDialog(3,
						null,
						activity.getSupportFragmentManager(),
						"MainActivity",
						context.getResources().getString(R.string.connectionSchedulerTitle),
						context.getResources().getString(R.string.connectionSchedulerMsg),
						context.getResources().getString(2131820589),
						null,
						context.getResources().getString(2131820590));
				break;
			}

			case 2:
			{
				MainActivity activity = this.activity;
				// Both side panels are made visible; nothing here hides them again.
				activity.leftPanel.setVisibility(FrameLayout.VISIBLE);
				activity.rightPanel.setVisibility(FrameLayout.VISIBLE);
				break;
			}
			case 3:
			{
				MainActivity activity = this.activity;
				// ref is a nanoTime stamp that hasElapsed compares against the 2000 limit on each
				// 100 ms pass.
				long ref = System.nanoTime();
				while (true)
				{
					if (activity.navigationView != null
							|| AppUtils.hasElapsed(ref, 2000))
						break;
					else
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException e)
						{
							// An interrupt only prints the stack trace; the loop goes on until one
							// of the break conditions holds.
							e.printStackTrace();
						}
				}

				// The task is posted whether the wait ended because the view appeared or because
				// time ran out.
				activity.runOnUiThread
						(new TaskRunnable(3, this));
				break;
			}
			case 4:
			{
				final MainActivity activity = this.activity;
				long ref = System.nanoTime();
				while (true)
				{
					if (activity.navigationView != null
							|| AppUtils.hasElapsed(ref, 2000))
						break;
					else
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
				}

				activity.runOnUiThread
						(new TaskRunnable(4, this));
				break;
			}

			case 5:
			{
				try
				{
					// The pause comes before the immersive mode is reapplied; any exception from
					// the sleep is ignored.
					Thread.sleep(500);
				} catch (Exception e)
				{ /*nothing to do*/ }

				AppUtils.applyImmersiveMode(activity.activityContext);
				break;
			}

			case 6:
			{
				MainActivity activity = this.activity;
				long ref = System.nanoTime();
				while (true)
				{
					if (activity.navigationView != null
							|| AppUtils.hasElapsed(ref, 2000))
						break;
					else
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
				}

				activity.runOnUiThread
						(new TaskRunnable(6, this));
				break;
			}
			case 7:
			{
				MainActivity activity = this.activity;
				long ref = System.nanoTime();
				while (true)
				{
					if (activity.navigationView != null
							|| AppUtils.hasElapsed(ref, 2000))
						break;
					else
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
				}

				activity.runOnUiThread
						(new TaskRunnable(7, this));
				break;
			}
			case 8:
			{
				MainActivity activity = this.activity;
				// Nothing happens unless the online check has expired; in that case dataSynched is
				// cleared before navigating to section 3.
				if (activity.config.isOnlineCheckExpired())
				{
					/*Do not force a new sync*/
					activity.dataSynched = false;
					activity.checkPermissionsAndGoTo(3);
				}
				break;
			}
			case 9:
			{
				MainActivity activity = this.activity;
				long ref = System.nanoTime();
				while (true)
				{
					if (activity.navigationView != null
							|| AppUtils.hasElapsed(ref, 2000))
						break;
					else
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
				}

				// The posted action code is one lower than this case's own code: case 9 posts 8
				// and case 10 posts 9.
				activity.runOnUiThread
						(new TaskRunnable
								(8, this));
				break;
			}

			case 10:
			{
				MainActivity activity = this.activity;
				long ref = System.nanoTime();
				while (true)
				{
					if (activity.navigationView != null
							|| AppUtils.hasElapsed(ref, 2000))
						break;
					else
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
				}

				activity.runOnUiThread
						(new TaskRunnable
								(9, this));
				break;
			}
			case 11:
			{
				MainActivity activity = this.activity;
				activity.menuButton.setVisibility(FrameLayout.VISIBLE);
				activity.menuButton.setEnabled(true);
				// The drawer is unlocked unless kiosk management is enabled and kiosk mode is on
				// at the same time; in that case its lock mode is left as it was.
				if (!activity.config.prefs.isKioskManagementEnabled() ||
						!activity.config.isKioskMode())
					activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				break;
			}

			case 12:
			{
				MainActivity activity = this.activity;
				activity.menuButton.setVisibility(FrameLayout.GONE);
				activity.menuButton.setEnabled(false);
				// Case 12 hides the menu button and locks the drawer closed regardless of kiosk
				// settings, undoing case 11.
				activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
			}

			case 13:
				((MainActivity) activity).checkPermissionsAndGoTo
						(((MainActivity) activity).afterDataGoTo);
				break;
			default:
			{
				MainActivity activity = this.activity;
				activity.checkPermissionsAndGoTo
						(activity.afterDataGoTo);
			}
		}
	}
}
