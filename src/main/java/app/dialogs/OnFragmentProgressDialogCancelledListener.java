package app.dialogs;

/**
 * Implemented by the activity that hosts ProgressDialogFragment; attaching fails without it.
 */
public interface OnFragmentProgressDialogCancelledListener {
}
