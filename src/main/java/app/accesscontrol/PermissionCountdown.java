/*
 * Polls for a permission once per tick over a 15-second countdown. As soon as the permission is
 * granted, it stops polling, dismisses the waiting dialog and starts the feature that needed it.
 * Mode 0 checks the camera permission and sets up the camera fragment, mode 1 checks fine location
 * and starts location tracking, and any other mode checks the overlay permission on a
 * MainActivity. When time runs out, onFinish dismisses the dialog the same way and settles the
 * feature with the permission state at that moment. The owner must be an AccessControlFragment for
 * modes 0 and 1 and a MainActivity otherwise, or the casts fail.
 */
package app.accesscontrol;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.provider.Settings;

import es.gartetix.pgplanning.pgtime.MainActivity;

import app.location.AppUtils;

/*
    Temporizador que comprueba cada segundo durante 15 si se ha concedido el permiso
 */
public final class PermissionCountdown extends CountDownTimer {
    /**
     * Fixed at construction; selects both the permission checked and the owner type expected.
     */
    public final int mode;
    /**
     * Typed as Object because it holds either a fragment or an activity, depending on mode.
     */
    public final Object owner;
    /**
     * May be null, and is dismissed only while it is indeterminate.
     */
    public final ProgressDialog dialog;

    public PermissionCountdown(Object context, ProgressDialog progress, int type) {
        super(15000, 1000); // 15 segundos 1 segundo por tick
        this.mode = type;
        this.owner = context;
        this.dialog = progress;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch(mode) {
            case 0:
                AccessControlFragment context = (AccessControlFragment) owner;
                if (AppUtils.hasPermission(context.activityContext, Manifest.permission.CAMERA)) {
                    // Si tiene el permiso se cancela el temporizador y se cancela el diálogo
                    this.cancel();
                    // Only an indeterminate dialog is dismissed; a determinate one stays on
                    // screen.
                    if (dialog != null) {
                        final ProgressDialog progressDialog = this.dialog;
                        if(progressDialog != null && progressDialog.isIndeterminate()) {
                            progressDialog.dismiss();
                        }
                    }
                    // This branch is reached only after the check passed, so it passes true;
                    // onFinish passes the current check result instead.
                    context.setupCameraFragment(true);
                }
                return;
            case 1:
                context = (AccessControlFragment) owner;
                if (AppUtils.hasPermission(context.activityContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Si tiene el permiso se cancela el temporizador y se cancela el diálogo
                    this.cancel();
                    if (dialog != null) {
                        final ProgressDialog progressDialog = this.dialog;
                        if(progressDialog != null && progressDialog.isIndeterminate()) {
                            progressDialog.dismiss();
                        }
                    }
                    context.startLocationTracking();
                }
                return;
            default:
                // Reads the permission through the activity's base context and switches the
                // overlay setting on once it is granted.
                MainActivity main = (MainActivity) owner;

                if (AppUtils.hasPermission(main.getBaseContext(), Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                    // Si tiene el permiso se cancela el temporizador y se cancela el diálogo
                    this.cancel();
                    if (dialog != null) {
                        final ProgressDialog progressDialog = this.dialog;
                        if(progressDialog != null && progressDialog.isIndeterminate()) {
                            progressDialog.dismiss();
                        }
                    }
                    MainActivity.setOverlayEnabled(main, true);
                }
                return;
        }
    }

    /*
     * Si en 15 segundos no se ha concedido el permiso se lanza una acción
     */
    @Override
    public final void onFinish() {
        // A granted tick calls cancel(), which stops the countdown before it finishes. So this
        // runs only when no tick saw the permission.
        switch(mode) {
            case 0:
                if (dialog != null) {
                    final ProgressDialog progressDialog = this.dialog;
                    if(progressDialog != null && progressDialog.isIndeterminate()) {
                        progressDialog.dismiss();
                    }
                }
                AccessControlFragment context = (AccessControlFragment) owner;
                // Passes the permission state checked now, so a grant that arrives at the very end
                // still sets up the camera with true, and a refusal with false.
                context.setupCameraFragment(AppUtils.hasPermission(context.activityContext, Manifest.permission.CAMERA));
                return;
            case 1:
                if (dialog != null) {
                    final ProgressDialog progressDialog = this.dialog;
                    if(progressDialog != null && progressDialog.isIndeterminate()) {
                        progressDialog.dismiss();
                    }
                }
                context = (AccessControlFragment) owner;
                // Unlike mode 0, location tracking starts only if the permission is granted;
                // without it nothing further happens.
                if (AppUtils.hasPermission(context.activityContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    context.startLocationTracking();
                }
                return;
            default:
                if (dialog != null) {
                    final ProgressDialog progressDialog = this.dialog;
                    if(progressDialog != null && progressDialog.isIndeterminate()) {
                        progressDialog.dismiss();
                    }
                }
                MainActivity main = (MainActivity) owner;
                boolean permissionGranted = AppUtils.hasPermission(main.getBaseContext(), Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The overlay setting is always written, enabled or disabled according to the
                // final check.
                MainActivity.setOverlayEnabled(main, permissionGranted);
                return;
        }
    }
}
