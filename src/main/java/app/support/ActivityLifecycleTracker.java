/*
 * Registered as activity lifecycle callbacks, it writes into the shared
 * RestartingExceptionHandler. A created activity raises the count and becomes current, and a
 * resumed one becomes current. A destroyed activity lowers the count and clears current if it held
 * that slot. The other callbacks do nothing.
 */
package app.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the RestartingExceptionHandler told which activity was last created or resumed (the one it
 * restarts after a crash) and how many activities are alive.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public final RestartingExceptionHandler handler;

    public ActivityLifecycleTracker(RestartingExceptionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only creation and destruction change the count, so an activity that is alive but stopped
        // still counts.
        handler.activityCount++;
        handler.currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        handler.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        handler.activityCount--;
        // Clearing only on a match keeps a newer current activity when an older activity is
        // destroyed later.
        if (handler.currentActivity == activity) {
            handler.currentActivity = null;
        }
    }
}
