package app.dialogs;

/**
 * Implemented by the activity that hosts GeneralConfigFragment; attaching fails without it.
 */
public interface OnGeneralConfigFragmentInteractionListener {
}
