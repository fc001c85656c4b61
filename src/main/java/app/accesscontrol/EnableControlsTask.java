package app.accesscontrol;

import android.content.SharedPreferences;

import app.model.FixedStationConfig;
import app.model.OperationMode;

/**
 * Enables or disables the whole keypad together; it touches views, so callers post it to the UI
 * thread.
 */
public final class EnableControlsTask implements Runnable {
    public final AccessFragment screen;
    public final boolean enabled;

    public EnableControlsTask(AccessFragment accessFragment, boolean enabled) {
        this.screen = accessFragment;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        AccessFragment accessFragment = this.screen;
        boolean enabled = this.enabled;
        accessFragment.buttonJ.setEnabled(enabled);
        accessFragment.buttonK.setEnabled(enabled);
        accessFragment.buttonL.setEnabled(enabled);
        accessFragment.buttonM.setEnabled(enabled);
        accessFragment.buttonN.setEnabled(enabled);
        accessFragment.buttonO.setEnabled(enabled);
        accessFragment.buttonP.setEnabled(enabled);
        accessFragment.buttonQ.setEnabled(enabled);
        accessFragment.buttonR.setEnabled(enabled);
        accessFragment.buttonS.setEnabled(enabled);
        accessFragment.buttonT.setEnabled(enabled);
        accessFragment.buttonV.setEnabled(enabled);
        accessFragment.buttonX.setEnabled(enabled);
        accessFragment.buttonW.setEnabled(enabled);
        accessFragment.buttonY.setEnabled(enabled);
        accessFragment.buttonH.setEnabled(enabled);
        // On enabling, the mode is reread and the access buttons are refreshed as if the input
        // were empty; disabling leaves them as they were.
        if(enabled) {
            FixedStationConfig fixedStationConfig = accessFragment.config;
            fixedStationConfig.operationMode = OperationMode.fromCode(((SharedPreferences) fixedStationConfig.prefs.sharedPreferences).getString("modoOP", "IN_OUT"));
            FixedStationConfig fixedStationConfig2 = accessFragment.config;
            accessFragment.updateAccessButtons(fixedStationConfig2.operationMode, false, accessFragment.config.isIdAllowed(accessFragment.selectedIncidence));
        }
    }
}
