/*
 * Static helpers that the app's screens share, plus one cached Typeface. All dialog helpers end in
 * showDialog, which posts a ShowDialogTask to the main looper so they can be called from any
 * thread. escapeFromErrorIfNeeded instead starts a new thread that runs UiFixTask. Both hash
 * helpers format their digest through toHex, both navigation-bar helpers measure through
 * screenSizes, and requestLocation reaches the access screen through the fragment tag
 * "AccessControl".
 */
package app.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import app.accesscontrol.AccessControlFragment;
import app.model.EmpCodeMap;
import app.model.ServerTime;
import es.gartetix.pgplanning.pgtime.R;

/**
 * Static helpers of the app: dialogs, error texts, password hashes, permissions, screen and
 * navigation bar, time checks and PIN lookup.
 */
public final class AppUtils {

	/** The app font, an asset loaded once. */
	public static final String APP_FONT = "fonts/pgtime.ttf";

	/**
	 * Filled on the first call to getTypeface and then shared by every caller in the process; it
	 * is null before that call.
	 */
	public static Typeface appTypeface;

	private AppUtils() {
	}

	// region DIALOGS

	/**
	 * Shows an AlertDialogFragment (through ShowDialogTask, on the UI thread). The pressed button
	 * comes back to the host's onDialogResult with fragmentTag, dialogId and extras. A
	 * null button text leaves that button out.
	 */
	public static void showDialog(int dialogId, Bundle extras, FragmentManager fm, String fragmentTag, String title,
								  String message, String positiveButton, String neutralButton, String negativeButton) {
		// The task runs on a later pass of the main looper, so the dialog is not yet showing when
		// this method returns, even when it is called on the UI thread.
		new Handler(Looper.getMainLooper()).post(new ShowDialogTask(dialogId, extras, fm, fragmentTag, title, message,
				positiveButton, neutralButton, negativeButton));
	}

	/**
	 * Error/information dialog (id 1) with the message text and an OK button.
	 */
	public static void showMessage(Context context, FragmentManager fm, String fragmentTag, String message) {
		// The buttons are positive, neutral and negative in that order, so the OK text goes in the
		// neutral slot and the other two are left out.
		showDialog(1, null, fm, fragmentTag, context.getResources().getString(R.string.error_dialog_title), message, null,
				context.getResources().getString(R.string.button_ok), null);
	}

	/**
	 * Error/information dialog (id 1) with the message of the given string resource.
	 */
	public static void showMessage(Context context, FragmentManager fm, String fragmentTag, int messageRes) {
		showMessage(context, fm, fragmentTag, context.getResources().getString(messageRes));
	}

	/**
	 * The "clock not synchronised" dialog (id 2, answered by MainActivity): the positive button opens
	 * the date settings, the negative one ignores the offset. extras carries "afterDataGoTo".
	 */
	public static void goToAfterSync(Context context, FragmentManager fm, ServerTime serverTime, Bundle extras) {
		Date current = serverTime.getCurrentServerTime();
		String serverText = current != null ? ServerTime.localFormat.format(current) : "";
		// Results are sent to the tag "MainActivity" whatever screen calls this. When the server
		// time is unknown, an empty string goes into the message.
		showDialog(2, extras, fm, "MainActivity", context.getResources().getString(R.string.clock_not_synch_title),
				context.getResources().getString(R.string.clock_not_synch_msg, serverText, serverTime.getOffsetText()),
				context.getResources().getString(R.string.clock_not_synch_settings), null,
				context.getResources().getString(R.string.clock_not_synch_ignore));
	}

	/**
	 * Text for a failed request, by the kind of error.
	 */
	public static String getErrorMessage(VolleyError error, Context context) {
		int messageRes;
		// The first matching type wins, and ServerError and AuthFailureError share one text. A
		// null error, and any other VolleyError subclass, get the generic text.
		if (error instanceof TimeoutError) {
			messageRes = R.string.volley_error_timeout;
		} else if (error instanceof NoConnectionError) {
			messageRes = R.string.volley_error_no_connection;
		} else if (error instanceof ServerError || error instanceof AuthFailureError) {
			messageRes = R.string.volley_error_server;
		} else if (error instanceof ParseError) {
			messageRes = R.string.volley_error_parse;
		} else {
			messageRes = R.string.volley_error_other;
		}
		return context.getResources().getString(messageRes);
	}

	/**
	 * Escape from error: a thread checks, after a short wait, whether the screen's probe view is
	 * really on screen; if it is not while the fragment tagged fragmentTag is visible, the location
	 * dialog is shown over it (UiFixTask).
	 */
	public static void escapeFromErrorIfNeeded(Context context, View probe, FragmentManager fm, String fragmentTag, String logTag) {
		// Returns at once. The wait and the check happen on the new thread, and a new thread is
		// started on every call.
		new Thread(new UiFixTask(context, probe, fm, fragmentTag, logTag)).start();
	}

	/**
	 * Whether the view is shown and at least part of it lies on the screen.
	 */
	public static boolean isViewVisible(View view, Context context) {
		// isShown() also needs every ancestor to be visible and the view to be attached, so a view
		// inside a hidden parent counts as not visible.
		if (view == null || !view.isShown()) {
			return false;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Rect screen = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
		Rect visible = new Rect();
		// getGlobalVisibleRect is false when the view is fully clipped. Otherwise its rectangle
		// must overlap the screen: a rectangle starting at x=1200 on a 1080-pixel-wide screen does
		// not overlap, and touching edges do not count.
		return view.getGlobalVisibleRect(visible) && Rect.intersects(screen, visible);
	}

	// endregion

	// region PASSWORDS

	/** Lowercase hex MD5 of the text (UTF-8). */
	public static String hashPassword(String text) throws NoSuchAlgorithmException {
		// Always 32 hex characters; hashPasswordAlt below gives 64. Any text is accepted, and a
		// null text throws before the digest is taken.
		return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Lowercase hex SHA-256 of the text (UTF-8). */
	public static String hashPasswordAlt(String text) throws NoSuchAlgorithmException {
		return toHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns the signed byte into 0..255, so -1 prints as "ff" and not as
			// a sign-extended value. %02x pads, so 10 prints as "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// endregion

	// region DEVICE

	/**
	 * Whether the app holds the permission. The overlay settings action stands for the "draw over
	 * other apps" permission.
	 */
	public static boolean hasPermission(Context context, String permission) {
		// The overlay permission cannot be checked with checkSelfPermission. canDrawOverlays
		// exists only from API 23, and below that the permission is treated as held.
		if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(permission)) {
			return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
		}
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** The app font. */
	public static Typeface getTypeface(Context context) {
		// Created once from the assets; the context passed on later calls is not used.
		if (appTypeface == null) {
			appTypeface = Typeface.createFromAsset(context.getAssets(), APP_FONT);
		}
		return appTypeface;
	}

	/** Starts the app again from its launcher activity, in a new task. */
	public static void restartApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// getLaunchIntentForPackage is null when the package has no launcher activity; then
		// nothing is started.
		if (intent == null) {
			Log.d("AppUtils", "No launch intent to restart the app");
			return;
		}
		// NEW_TASK is needed to start from a context that is not an activity, and CLEAR_TASK
		// removes the existing task so the launcher activity starts alone.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * Hides the status and navigation bars (sticky immersive mode) of the activity. It may be
	 * called off the UI thread: the change is posted to it.
	 */
	public static void applyImmersiveMode(Context context) {
		// A context that is not an Activity has no window to change, so the call does nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View decorView = activity.getWindow().getDecorView();
				// The new flags are ORed onto the current ones, so flags set elsewhere are kept.
				// With IMMERSIVE_STICKY, bars shown by a swipe hide again by themselves.
				decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		});
	}

	/**
	 * Size of the navigation bar: (width, height) of the strip between the usable and the real
	 * screen size; (0, 0) when there is none.
	 */
	public static Point getNavigationBarSize(Context context) {
		Point usable = new Point();
		Point real = new Point();
		screenSizes(context, usable, real);
		// Width is checked first. For example, a real size of 1080x1920 with a usable size of
		// 1080x1794 gives (1080, 126), a bar at the bottom. A landscape 1920x1080 with a usable
		// 1794x1080 gives (126, 1080).
		if (usable.x < real.x) {
			return new Point(real.x - usable.x, usable.y);
		}
		if (usable.y < real.y) {
			return new Point(usable.x, real.y - usable.y);
		}
		return new Point();
	}

	/**
	 * Where the navigation bar is: 0 at the bottom, 1 at the right, 2 none.
	 */
	public static int getNavigationBarPosition(Context context) {
		Point usable = new Point();
		Point real = new Point();
		screenSizes(context, usable, real);
		// Height is checked first here, so the portrait example above returns 0 and the landscape
		// one returns 1.
		if (usable.y < real.y) {
			return 0;
		}
		if (usable.x < real.x) {
			return 1;
		}
		return 2;
	}

	private static void screenSizes(Context context, Point usable, Point real) {
		// getSize leaves out system decorations and getRealSize does not; the gap between the two
		// is the bar.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getSize(usable);
		display.getRealSize(real);
	}

	/**
	 * Asks the access screen for a fresh position (its location tracking starts again).
	 */
	public static void requestLocation(Context context) {
		if (!(context instanceof FragmentActivity)) {
			return;
		}
		// Nothing happens when the activity has no fragment tagged "AccessControl" or the fragment
		// is of another type.
		Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("AccessControl");
		if (fragment instanceof AccessControlFragment) {
			((AccessControlFragment) fragment).startLocationTracking();
		}
	}

	// endregion

	// region TIME AND CODES

	/** The device's current date and time. */
	public static Date currentDate() {
		return new Date();
	}

	/** Whether at least millis milliseconds have passed since startNanos (a System.nanoTime() value). */
	public static boolean hasElapsed(long startNanos, long millis) {
		// nanoTime differences are not affected by changes to the wall clock. For example, millis
		// 500 needs at least 500,000,000 ns since startNanos.
		return System.nanoTime() - startNanos >= millis * 1000000L;
	}

	/**
	 * The file (plan) id (as text) of the employee whose PIN is pin, EmpCodeMap.REPEATED
	 * ("repeated") when two employees share it, or null when no employee has it.
	 */
	public static String matchPin(String pin, EmpCodeMap empCodes) {
		// A missing PIN or map gives null, the same answer as an unknown PIN, so callers cannot
		// tell the two cases apart.
		if (pin == null || empCodes == null || empCodes.codes == null) {
			return null;
		}
		return empCodes.codes.get(pin);
	}

	// endregion
}
