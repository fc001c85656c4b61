/*
 * A View.OnClickListener that stores a mode at construction; its onClick body is empty, so a click
 * on a view using it changes nothing.
 */
package app.accesscontrol;

import android.view.View;

public final class ClickHandler2 implements View.OnClickListener {
    public final int mode;

    public ClickHandler2(int type) { this.mode = type; }

    @Override
    public final void onClick(View v) {
    }

    private void showHint(View v) { }

    private void hideHint(View v) { }
}
