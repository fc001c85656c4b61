/*
 * Handles the buttons of the location check dialog, choosing the action from the integer type it
 * was built with.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import app.accesscontrol.AccessControlFragment;

import androidx.fragment.app.Fragment;

import app.location.AppUtils;

public final class LocationDialogClickListener implements DialogInterface.OnClickListener {
    public final int buttonType;
    public final Fragment fragment;

    public LocationDialogClickListener(int buttonType, Fragment fragment) {
        this.buttonType = buttonType;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (buttonType) {
            // Type 0, wired to the positive button, asks AppUtils to request a location using the
            // fragment's stored context.
            case 0: {
                LocationDialogFragment dialogFragment = (LocationDialogFragment) fragment;
                AppUtils.requestLocation(dialogFragment.context);
                return;
            }
            case 1: {
                // Type 1, used for the negative button, dismisses the fragment. An
                // IllegalStateException from dismiss is printed and otherwise ignored.
                try {
                    ((LocationDialogFragment) fragment).dismiss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                return;
            }
            // Any other type opens the system location source settings screen for a result through
            // the fragment's activity.
            default: {
                ((AccessControlFragment) fragment).getActivity().startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 2959);
            }
        }

    }
}
