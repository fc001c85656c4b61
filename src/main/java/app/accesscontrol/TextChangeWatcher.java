/*
 * Reacts to typing in two different screens, chosen by mode. Mode 0 belongs to the access-control
 * fragment and only shows its clear button while the field has text. Every other mode belongs to
 * LinkNfcTagDialog. There, each change rereads the PIN field, looks the PIN up among the dialog's
 * employee codes and sets empCodeId. It then switches the PIN and serial views between the empty,
 * rejected and accepted states. Finally it enables the positive button only when the dialog's form
 * check passes.
 */
package app.accesscontrol;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.regex.Pattern;

import androidx.fragment.app.Fragment;

import app.dialog.LinkNfcTagDialog;
import app.location.AppUtils;
import es.gartetix.pgplanning.pgtime.R;

public final class TextChangeWatcher implements TextWatcher {
    public final int mode;
    /**
     * Cast to AccessControlFragment in mode 0 and to LinkNfcTagDialog otherwise, so the mode must
     * match the host type.
     */
    public final Fragment host;
    
    public TextChangeWatcher(int type, Fragment host) { this.mode = type; this.host = host; }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch(mode) {
            case 0:
                return;
            default:
                LinkNfcTagDialog fragment = (LinkNfcTagDialog) host;
                // The whole PIN is read from the field rather than from the change arguments, so
                // the outcome does not depend on which edit fired the event.
                String pin = fragment.pinEdit.getText().toString();
                // Exactly four ASCII digits pass: "0123" does, while "123", "12345" and "12a4"
                // fail and are shown as incorrect.
                boolean pinValid = Pattern.matches("^([0-9]){4}$", pin);
                boolean codeFound;
                String match = null;
                if (pinValid) {
                    // empCodeId is reset before every lookup, so an id from an earlier PIN never
                    // survives a change.
                    fragment.empCodeId = null;
                    // matchPin gives null, "repeated" (which leads to the uniqueness error below),
                    // or an id as text. "57" sets empCodeId to 57, while text that is not a number
                    // leaves it null and counts as no match.
                    String found = AppUtils.matchPin(pin, fragment.empCodes);
                    if (found != null) {
                        if (found.equals("repeated")) match = "repeated";
                        else try {
                            fragment.empCodeId = Integer.parseInt(found);
                            match = fragment.empCodeId + "";
                        } catch (NumberFormatException ignored) { }
                    }
                    codeFound = match != null && !match.equals("repeated");
                } else {
                    fragment.empCodeId = null;
                    codeFound = false;
                }
                // An empty PIN takes priority over the match result and hides every PIN and serial
                // hint.
                if (pin.isEmpty()) {
                    // Si no se ha especificado un pin se ocultan los componentes relativos a pin inválido y cambiar serial
                    fragment.pinIcon.setImageResource(R.drawable.ic_badge_disabled_grey);
                    fragment.pinLayout.setVisibility(View.GONE);
                    fragment.pinErrorText.setVisibility(View.GONE);
                    fragment.serialStatusText.setVisibility(View.GONE);
                    fragment.serialStatusLayout.setVisibility(View.GONE);
                    fragment.tagHintText.setVisibility(View.GONE);
                    fragment.pinHintText.setVisibility(View.GONE);
                    fragment.tagIdEdit.setText("");
                }
                else if (!codeFound) {
                    // Si se ha tecleado un pin pero no es correcto se muestra el error de pin inválido
                    fragment.pinIcon.setImageResource(R.drawable.ic_badge_caution_grey);
                    fragment.pinLayout.setVisibility(View.VISIBLE);
                    fragment.pinErrorText.setVisibility(View.GONE);
                    fragment.serialStatusText.setVisibility(View.VISIBLE);
                    // A repeated PIN gets the uniqueness message; a wrong format or an unknown PIN
                    // gets the incorrect-PIN message.
                    if("repeated".equals(match))
                        fragment.serialStatusText.setText(R.string.link_nfc_tag_pin_uniqueness_error);
                    else
                        fragment.serialStatusText.setText(R.string.link_nfc_tag_pin_incorrect);
                    fragment.serialStatusLayout.setVisibility(View.GONE);
                    fragment.tagHintText.setVisibility(View.GONE);
                    fragment.pinHintText.setVisibility(View.GONE);
                    // The tag id field is cleared in the empty and rejected states but left as is
                    // in the accepted one.
                    fragment.tagIdEdit.setText("");
                }
                else {
                    //Si el pin es válido se ocultan los errores de pin inválido y se muestran los componentes de cambio de serial
                    fragment.pinIcon.setImageResource(R.drawable.ic_badge_ok_grey);
                    fragment.pinLayout.setVisibility(View.VISIBLE);
                    fragment.pinErrorText.setVisibility(View.VISIBLE);
                    fragment.serialStatusText.setVisibility(View.GONE);
                    fragment.serialStatusLayout.setVisibility(View.VISIBLE);
                    fragment.tagHintText.setVisibility(View.VISIBLE);
                    fragment.pinHintText.setVisibility(View.VISIBLE);
                }
                // Comprobar si invalida el formulario o no
                if (fragment.positiveButton != null) {
                    // Runs after all the view updates above and is skipped while positiveButton is
                    // null.
                    if(fragment.isFormValid()) {
                        fragment.positiveButton.setEnabled(true);
                    } else {
                        fragment.positiveButton.setEnabled(false);
                    }
                }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch(mode) {
            case 0:
                AccessControlFragment context = (AccessControlFragment) host;
                // Any character shows the clear button and an empty field hides it, checked after
                // each edit.
                context.clearButton.setVisibility((s.length() > 0) ? View.VISIBLE : View.GONE);
                return;
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    private void updateClearButton(Editable s) { }

    private void onBeforeChange(int start, int count, int after, CharSequence s) { }

    private void onChangeCount(int start, int before, int count, CharSequence s) { }

    private void onChangeStep(int start, int before, int count, CharSequence s) { }
}
