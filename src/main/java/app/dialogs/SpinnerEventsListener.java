package app.dialogs;

/**
 * Marks the listener that SpinnerPlus is given: SpinnerPlus reads the access screen through it
 * while its drop-down opens and closes.
 */
public interface SpinnerEventsListener {
}
