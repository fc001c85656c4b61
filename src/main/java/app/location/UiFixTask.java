/*
 * A Runnable with two modes, fixed by which constructor is used. The untyped fields are filled
 * differently per mode and cast back in run(). Each mode first sleeps, blocking whatever thread
 * calls run(), then uses AppUtils.isViewVisible to check whether a view is really on screen. If
 * the view is not visible, it shows a dialog: in mode 0 a LocationDialogFragment, and in mode 1 a
 * CustomAlertDialogFragment built from the validation, image, employee and incidence. Mode 1 also
 * replaces the fragment's alertDialog.
 */
package app.location;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.access.AccessValidation;
import app.accesscontrol.AccessControlFragment;
import app.dialog.LocationDialogFragment;
import app.dialogs.CustomAlertDialogFragment;
import app.model.Incidence;
import app.model.Employee;

public final class UiFixTask implements Runnable {
	public final Object owner;
	public final Object payload;
	public final Object target;
	public final Object extra;
	public final String tag;
	public final int mode;

	public UiFixTask(Context location_ctx, View main_layout, FragmentManager fragment, String fragment_tag, String message) {
		this.mode = 0;
		// The message argument ends up in tag and serves as the Log tag and log text. The
		// fragment_tag argument goes to payload and is the tag searched for with
		// findFragmentByTag.
		this.tag = message;
		this.target = fragment;
		this.payload = fragment_tag;
		this.extra = main_layout;
		this.owner = location_ctx;
	}

	/**
	 * Slots: owner is the fragment, payload the validation, tag the encoded image, target the
	 * employee and extra the incidence. The casts in case 1 depend on this exact mapping, so both
	 * sides must change together.
	 */
	public UiFixTask(AccessControlFragment client, AccessValidation validation, String encodeFile, Employee employee, Incidence incidence) {
		this.mode = 1;
		this.owner = client;
		this.payload = validation;
		this.tag = encodeFile;
		this.target = employee;
		this.extra = incidence;
	}

	@Override
	public void run() {
		switch(mode) {
			case 0 :
				Context location_ctx = (Context)owner;
				View main_layout = (View)extra;
				String fragment_error = (String)payload;
				FragmentManager fragment = (FragmentManager)target;
				String fragment_tag = tag;
				try {
					// An interrupt only cuts the 200 ms wait short; the check still runs.
					Thread.sleep(200L);
					Log.d(fragment_tag, "EscapefromError, waiting to check if " + fragment_tag + " is visible or not to try to fix it.");
				} catch (InterruptedException e) { }
				Fragment location_dialog = fragment.findFragmentByTag(fragment_error);
				if(location_dialog != null) {
					location_dialog.isVisible();
				}
				// A new LocationDialogFragment is shown only when the layout is off screen and the
				// fragment found by tag exists and reports itself visible. Every other combination
				// only logs.
				if (!AppUtils.isViewVisible(main_layout, location_ctx)) {
					if(location_dialog != null) {
						if(location_dialog.isVisible()) {
							Log.d(fragment_tag, fragment_tag + " is NOT visible, trying to fix UI. (EscapefromError).");
							try {
								// The dialog is shown under the tag "dialogo". An
								// IllegalStateException from show() is caught and logged, so the
								// task ends without rethrowing.
								DialogFragment dialog = new LocationDialogFragment();
								Bundle bundle = new Bundle();
								dialog.show(fragment, "dialogo");
								Log.d(fragment_tag, fragment_tag + " is NOT visible, Should be fixed now. (EscapefromError).");
							} catch (IllegalStateException 	unable_to_build_dialog) {
								Log.d(fragment_tag, fragment_tag + " is NOT visible, but dialog generates a exception, (not automatically fixed). (EscapefromError).");
							}
						} else {
							Log.d(fragment_tag, fragment_tag + " is NOT visible, BUT Fragment not visible. Nothing to do. (EscapefromError).");
						}
					} else {
						Log.d(fragment_tag, fragment_tag + " is NOT visible, BUT Fragment not visible. Nothing to do. (EscapefromError).");
					}
				} else {
					Log.d(fragment_tag, fragment_tag + " is visible. (EscapefromError).");
				}
				break;
			case 1 :
				AccessControlFragment client_addr = (AccessControlFragment)owner;
				AccessValidation payload_field = (AccessValidation)payload;
				String image = tag;
				Employee target_values = (Employee)target;
				Incidence incidence = (Incidence)extra;
				try {
					// The 600 ms wait happens before anything else. An interrupt prints the trace
					// and the task continues.
					Thread.sleep(600L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Any exception while dismissing is treated as "not ready". In both paths
				// alertDialog ends up null before a new one may be set.
				try {
					if(client_addr.alertDialog != null) {
						client_addr.alertDialog.dismiss();
						client_addr.alertDialog = null;
					}
				} catch(Exception not_ready) {/* It is not ready */
					client_addr.alertDialog = null;
				}
				// A new dialog is built only when resultLayout is set VISIBLE but AppUtils reports
				// it is not actually visible on screen.
				if (client_addr.resultLayout.getVisibility() == View.VISIBLE) {
					if (!AppUtils.isViewVisible(client_addr.resultLayout, client_addr.activityContext)) {
						// No Se cual es mejor, si abajo directamente o generar un Runnable y llamar a su run.
						if (image == null) {
							// A null image is turned into an empty string, so "encodedImage"
							// always holds a String.
							image = "";
						}
						CustomAlertDialogFragment dialog = new CustomAlertDialogFragment();
						Bundle bundle = new Bundle();
						bundle.putParcelable("validationObj", payload_field);
						bundle.putString("encodedImage", image);
						bundle.putParcelable("empleado", target_values);
						bundle.putParcelable("incidencia", incidence);
						dialog.setArguments(bundle);
						// Storing the dialog in alertDialog lets a later run of this task dismiss
						// it first.
						client_addr.alertDialog = dialog;
						dialog.show(client_addr.getParentFragmentManager(), "dialogo");
					}
				}
				break;
		}
	}

}
