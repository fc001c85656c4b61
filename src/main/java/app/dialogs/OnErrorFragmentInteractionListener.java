package app.dialogs;

/**
 * Implemented by the activity that hosts MenuFragment (the connection-error screen); attaching
 * fails without it.
 */
public interface OnErrorFragmentInteractionListener {
}
