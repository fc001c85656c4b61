package app.config;

/**
 * Implemented by the activity that hosts the company selector (MainActivity); the fragment checks
 * for it when it is attached.
 */
public interface ActivityHolder {
}
