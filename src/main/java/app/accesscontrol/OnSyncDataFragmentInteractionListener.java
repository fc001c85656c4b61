package app.accesscontrol;

/**
 * Implemented by the activity that hosts the data sync and access control screens (MainActivity);
 * the fragments check for it when they are attached.
 */
public interface OnSyncDataFragmentInteractionListener {
}
