/*
 * Checked-change listener for GeneralConfigFragment's switches: kind 0 stores the new state in
 * capturePhotoEnabled, and any other kind stores it in secondSwitchChecked and swaps switchLabel
 * between two strings according to that state.
 */
package app.dialogs;

import android.widget.CompoundButton;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final GeneralConfigFragment owner;

    public SwitchCheckListener(GeneralConfigFragment generalConfigFragment, int i) {
        this.kind = i;
        this.owner = generalConfigFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.kind;
        GeneralConfigFragment generalConfigFragment = this.owner;
        switch (i) {
            case 0:
                generalConfigFragment.capturePhotoEnabled = z;
                return;
            default:
                if (z) {
                    generalConfigFragment.switchLabel.setText(2131820938);
                } else {
                    generalConfigFragment.switchLabel.setText(2131820937);
                }
                // Because onCreateView attaches this listener before calling setChecked, a loaded
                // value that changes the switch also updates the label and the field here.
                generalConfigFragment.secondSwitchChecked = z;
                return;
        }
    }
}
