/*
 * The delay runs in doInBackground on a worker thread and the navigation runs in onPostExecute on
 * the main thread, so the splash screen stays responsive during the pause.
 */
package app.support;

import android.content.Intent;
import android.os.AsyncTask;

import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.SplashActivity;

// Waits briefly in the background, then opens MainActivity and closes the splash screen
public final class SplashTask extends AsyncTask {

    public final SplashActivity activity;

    public SplashTask(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        try {
            // An interrupt is logged and swallowed, so the task still finishes and MainActivity
            // opens, only sooner.
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
