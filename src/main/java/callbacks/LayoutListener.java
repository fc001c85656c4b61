/*
 * Forwards every global layout pass to MainActivity.handleSystemUiVisibility when kind is 1. Any
 * other kind makes the listener do nothing.
 */
package callbacks;

import android.view.ViewTreeObserver;

import es.gartetix.pgplanning.pgtime.MainActivity;

/**
 * Global layout listener of the one-pixel kiosk overlay (kind 1): each layout pass lets
 * MainActivity compare the overlay's height with the screen's, to find out whether the system
 * bars are showing.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final MainActivity activity;

    public LayoutListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        if (kind == 1) {
            // This runs on every layout pass while the listener stays registered, which can be
            // many times.
            MainActivity.handleSystemUiVisibility(activity, null);
        }
    }
}
