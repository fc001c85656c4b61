package app.dialogs;

/**
 * Implemented by the activity that hosts LoginFragment; attaching fails without it.
 */
public interface OnFragmentInteractionListener {
}
