/*
 * Item-selected listener for GeneralConfigFragment's two spinners. Kind 0 copies the chosen
 * LocaleItem into selectedLanguage and logs it, and any other kind copies the chosen Rotation into
 * rotation. The cast follows kind, so each kind must be attached to the spinner whose adapter
 * holds that type.
 */
package app.dialogs;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.camera.Rotation;
import app.model.LocaleItem;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final GeneralConfigFragment owner;

    private void ignoreFirst(AdapterView<?> adapterView) {
    }

    private void ignoreSecond(AdapterView<?> adapterView) {
    }

    public SpinnerSelectionListener(GeneralConfigFragment generalConfigFragment, int i) {
        this.kind = i;
        this.owner = generalConfigFragment;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        int i2 = this.kind;
        GeneralConfigFragment generalConfigFragment = this.owner;
        switch (i2) {
            case 0:
                // The item is read by position i from the fragment's own spinner field, not from
                // adapterView.
                generalConfigFragment.selectedLanguage = (LocaleItem) generalConfigFragment.languageSpinner.getAdapter().getItem(i);
                Log.d("langSelection", generalConfigFragment.selectedLanguage.toString());
                return;
            default:
                generalConfigFragment.rotation = (Rotation) generalConfigFragment.rotationSpinner.getAdapter().getItem(i);
                return;
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
        // An empty selection leaves the previous choice in place for every kind.
        int i = this.kind;
    }
}
