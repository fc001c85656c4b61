/*
 * At start-up, listens for the screen turning off and installs a process-wide uncaught-exception
 * handler that is also registered for activity lifecycle events. It also carries the dialogShowing
 * flag that BelraZo toggles.
 */
package es.gartetix.pgplanning.pgtime;

import app.support.ActivityLifecycleTracker;
import app.support.RestartingExceptionHandler;

import receivers.ScreenOffReceiver;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class AppContext extends Application {
    public ScreenOffReceiver screenOffReceiver;

    public PowerManager.WakeLock wakeLock;

    public boolean dialogShowing = false;

    public int counter = 0;

    @Override
    public final void onCreate() {
        super.onCreate();

        // Cargamos el receptor que detecta cuando se apaga la pantalla.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // An existing receiver is unregistered first so it is not registered twice; the
        // IllegalArgumentException for a receiver that was never registered is ignored.
        if (screenOffReceiver != null) {
            try {
                unregisterReceiver(screenOffReceiver);
            } catch (IllegalArgumentException e) {
            }
        } else {
            screenOffReceiver = new ScreenOffReceiver();
        }
        registerReceiver(screenOffReceiver, filter);

        // The previous default handler has to be read before it is replaced, so the new handler
        // holds a reference to it rather than to itself.
        Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        RestartingExceptionHandler handler = new RestartingExceptionHandler();
        handler.currentActivity = null;
        handler.activityCount = 0;
        handler.defaultHandler = defaultUEH;
        handler.application = this;

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(handler));
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
