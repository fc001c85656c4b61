/*
 * One OnClickListener class serves three buttons: kind chooses the branch, and owner is cast to
 * GeneralConfigFragment, LoginFragment or PendingShowTask. If the owner does not match the kind,
 * the click throws ClassCastException. Any kind other than 1 or 2 runs the pending-access branch.
 */
package listeners;

import android.content.SharedPreferences;
import android.view.View;

import app.accesscontrol.AccessControlFragment;
import app.accesscontrol.PendingShowTask;
import app.dialogs.GeneralConfigFragment;
import app.dialogs.LoginFragment;

import locale.LocaleHelper;

/**
 * Click handler whose kind picks the action: 1 saves the general configuration, 2 is the login
 * screen's OK button, 3 sends the pending access that PendingShowTask prepared. owner is cast to
 * the type its kind expects.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                // Stores the choices under the keys the preferences read, then applies the
                // language. A null language leaves the stored one as it was.
                GeneralConfigFragment fragment = (GeneralConfigFragment) owner;
                // The fragment's own editor is reused, so nothing is stored until apply below.
                SharedPreferences.Editor editor = fragment.preferences.editor;
                if (fragment.selectedLanguage != null)
                    editor.putString("app_language", fragment.selectedLanguage.localeTag);
                editor.putInt("rotationDegrees", fragment.rotation.degrees);
                editor.putBoolean("afCapturePhoto", fragment.capturePhotoEnabled);
                editor.putBoolean("secondOption", fragment.secondSwitchChecked);
                // apply updates the in-memory preferences at once and writes the disk copy in the
                // background.
                editor.apply();
                if (fragment.selectedLanguage != null)
                    LocaleHelper.applyLanguage(fragment.context, fragment.selectedLanguage);
                return;
            }
            case 2:
                LoginFragment.attemptLogin((LoginFragment) owner);
                return;
            default: {
                PendingShowTask task = (PendingShowTask) owner;
                AccessControlFragment fragment = (AccessControlFragment) task.owner;
                // selectedIncidence is read at click time, so the latest selection is sent rather
                // than one captured when the task was built. The type, entry, code and texts come
                // from the task.
                AccessControlFragment.validateCodeOnline(task.type, fragment.selectedIncidence, task.entry, fragment,
                        task.code, task.text, task.message);
                return;
            }
        }
    }
}
