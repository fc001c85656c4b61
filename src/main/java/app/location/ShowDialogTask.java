/*
 * Builds and shows an AlertDialogFragment only when run() is called. The stored dialog id,
 * fragment tag, title, message, button labels and extras go into the dialog's argument Bundle
 * under fixed keys. The dialog is always shown under the tag "dialogo".
 */
package app.location;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.dialog.AlertDialogFragment;

public final class ShowDialogTask implements Runnable {
	public final int dialogId;
	public final String tag, title, message, positiveButton, neutralButton, negativeButton;
	public final Bundle extras;
	public final FragmentManager fragment;

	public ShowDialogTask(int dialogId, Bundle extras, FragmentManager fragment, String fragmentTag,
						  String title, String message, String positiveButton, String neutralButton, String negativeButton) {
		this.tag=fragmentTag;
		this.dialogId = dialogId;
		this.title = title;
		this.message = message;
		this.positiveButton = positiveButton;
		this.neutralButton = neutralButton;
		this.negativeButton = negativeButton;
		this.extras = extras;
		this.fragment = fragment;
	}
	@Override
	public void run() {
		AlertDialogFragment dialog = new AlertDialogFragment();
		Bundle bundle = new Bundle();
		// The tag given to the constructor is only passed along in the arguments; it is not the
		// tag the dialog is shown with.
		bundle.putString("fragment_tag", tag);
		bundle.putInt("DIALOG_ID", dialogId);
		// Warning icon drawable
		bundle.putInt("icon", 2131165423);
		bundle.putString("titulo", title);
		bundle.putString("mesnaje", message);
		// A null label is stored as an empty string, so each of the three button keys always holds
		// a String.
		if(positiveButton!=null) {
			bundle.putString("positive_button", this.positiveButton);
		} else {
			bundle.putString("positive_button", "");
		}
		if(negativeButton!=null) {
			bundle.putString("negative_button", this.negativeButton);
		} else {
			bundle.putString("negative_button", "");
		}
		if(neutralButton!=null) {
			bundle.putString("neutral_button", this.neutralButton);
		} else {
			bundle.putString("neutral_button", "");
		}
		// Cancelable is stored as the text "false", not as a boolean, so the reader must fetch it
		// with getString.
		bundle.putString("cancelable", Boolean.valueOf(false).toString());
		bundle.putBundle("extras", this.extras);
		dialog.setArguments(bundle);
		dialog.show(this.fragment, "dialogo");
	}
}
