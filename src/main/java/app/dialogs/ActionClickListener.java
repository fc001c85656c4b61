/*
 * Click handler shared by MenuFragment's three entries, where action picks the MainActivity call:
 * 0 shows section 3, 1 calls handleErrorSecondOption(false), and any other value calls
 * exitApp(true).
 */
package app.dialogs;

import android.view.View;

import es.gartetix.pgplanning.pgtime.MainActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final MenuFragment menu;

    public ActionClickListener(MenuFragment menuFragment, int i) {
        this.action = i;
        this.menu = menuFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        MenuFragment menuFragment = this.menu;
        // The listener is cast to MainActivity, so a host of another type makes the click throw
        // ClassCastException.
        switch (i) {
            case 0:
                ((MainActivity) menuFragment.listener).showSection(3);
                return;
            case 1:
                ((MainActivity) menuFragment.listener).handleErrorSecondOption(false);
                return;
            default:
                ((MainActivity) menuFragment.listener).exitApp(true);
                return;
        }
    }
}
