/*
 * Enables or disables, in one pass, the ten digit keys and the clear, erase, in/out, entry, exit
 * and incidence buttons of the access-control screen. Callers post it to the UI thread. Enabling
 * also re-reads the modoOP preference and recomputes the access buttons. Disabling makes no mode
 * check.
 */
package app.accesscontrol;

import android.content.SharedPreferences;

import app.model.FixedStationConfig;
import app.model.OperationMode;

public final class EnableControlsTask implements Runnable {
    public final AccessControlFragment screen;
    public final boolean enabled;

    public EnableControlsTask(AccessControlFragment accessFragment, boolean enabled) {
        this.screen = accessFragment;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        AccessControlFragment accessFragment = this.screen;
        boolean enabled = this.enabled;
        accessFragment.key0Button.setEnabled(enabled);
        accessFragment.key1Button.setEnabled(enabled);
        accessFragment.key2Button.setEnabled(enabled);
        accessFragment.key3Button.setEnabled(enabled);
        accessFragment.key4Button.setEnabled(enabled);
        accessFragment.key5Button.setEnabled(enabled);
        accessFragment.key6Button.setEnabled(enabled);
        accessFragment.key7Button.setEnabled(enabled);
        accessFragment.key8Button.setEnabled(enabled);
        accessFragment.key9Button.setEnabled(enabled);
        accessFragment.clearButton.setEnabled(enabled);
        accessFragment.eraseButton.setEnabled(enabled);
        accessFragment.inOutButton.setEnabled(enabled);
        accessFragment.entryButton.setEnabled(enabled);
        accessFragment.exitButton.setEnabled(enabled);
        accessFragment.incidenceButton.setEnabled(enabled);
        if(enabled) {
            FixedStationConfig fixedStationConfig = accessFragment.config;
            fixedStationConfig.operationMode = OperationMode.fromCode(((SharedPreferences) fixedStationConfig.prefs.sharedPreferences).getString("modoOP", "IN_OUT"));
            FixedStationConfig fixedStationConfig2 = accessFragment.config;
            // Passing false for the text flag treats the PIN as empty when the controls come back.
            accessFragment.updateAccessButtons(fixedStationConfig2.operationMode, false, accessFragment.config.isIdAllowed(accessFragment.selectedFile));
        }
    }
}
