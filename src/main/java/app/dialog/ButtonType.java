/*
 * Source of a dialog answer, passed to each dialog host's callback.
 */
package app.dialog;

/**
 * The button a dialog answer comes from. The hosts switch on ordinal(): 0 positive, 1 negative,
 * 2 neutral, 3 cancel (back press or outside touch).
 */
public enum ButtonType {
    POSITIVE,
    NEGATIVE,
    NEUTRAL,
    CANCEL
}
