/*
 * Launch screen that goes full screen, resets the isAppExiting preference to false and hands the
 * rest of start-up to SplashTask.
 */
package es.gartetix.pgplanning.pgtime;

import app.preferences.AppPreferences;

import app.support.SplashTask;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class SplashActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._a_splash);

        final View splash = this.getWindow().getDecorView();
        int uiOptions = splash.getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // The LAYOUT flags lay the content out as if the bars were hidden, so it does not jump
        // when they come and go. LOW_PROFILE is masked out, and IMMERSIVE_STICKY lets a swipe show
        // the bars briefly before they hide again.
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        newUiOptions &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        splash.setSystemUiVisibility(newUiOptions);

        AppPreferences appPrefs = new AppPreferences(this);
        appPrefs.load();
        ((SharedPreferences.Editor) appPrefs.editor).putBoolean("isAppExiting", false);
        ((SharedPreferences.Editor) appPrefs.editor).apply();

        SplashTask splashTask = new SplashTask(SplashActivity.this);
        splashTask.execute();
    }
}
