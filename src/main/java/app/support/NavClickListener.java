/*
 * Click listener for the main screen whose mode, fixed at construction, picks one of three
 * actions: toggling the start drawer, showing the location dialog, or calling
 * AppUtils.applyImmersiveMode. Each click runs only the chosen branch and then returns.
 */
package app.support;

import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import app.dialog.LocationDialogFragment;

import app.location.AppUtils;

import es.gartetix.pgplanning.pgtime.MainActivity;
import androidx.core.view.GravityCompat;

/**
 * Click listener for the main screen: toggles the drawer, opens the dialog or runs the default action.
 */
public final class NavClickListener implements View.OnClickListener {

    public final int mode;
    public final MainActivity activity;

    public NavClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
            {
                // Toggles the drawer on the start side
                DrawerLayout layout = (DrawerLayout) this.activity.findViewById(2131231030);
                // The cast assumes the view found under this resource id is a DrawerLayout.
                // GravityCompat.START follows the layout direction, so in right-to-left locales
                // the drawer opens from the right.
                if (layout.isDrawerOpen(GravityCompat.START)) {
                    layout.closeDrawer(GravityCompat.START);
                } else {
                    layout.openDrawer(GravityCompat.START);
                }
                return;
            }
            case 1:
            {
                MainActivity activity = this.activity;
                int orientation = activity.getResources().getConfiguration().orientation;
                activity.setRequestedOrientation(orientation != 0 && orientation != 8 ? 0 : 1);
                activity.setRequestedOrientation(orientation);
                DialogFragment fragment = new LocationDialogFragment();
                new Bundle();
                // Each click creates a new LocationDialogFragment and adds it under the tag
                // dialogo, which is the key for finding it later with findFragmentByTag.
                fragment.show(activity.getSupportFragmentManager(), "dialogo");
                return;
            }
            default:
                AppUtils.applyImmersiveMode(this.activity.activityContext);
                return;
        }
    }
}
