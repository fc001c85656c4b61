/*
 * Converts a 1-based value to a 0-based position and throws for 0.
 */
package util;

/**
 * Position of an options-menu action or a keypad key: the values start at 1, so the position is
 * the value minus one.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static int ordinal(int value) {
        // 0 stands for no value.
        if (value == 0) {
            throw new NullPointerException();
        }
        // For example, 1 gives 0 and 11 gives 10; negatives pass through, so -1 gives -2.
        return value - 1;
    }
}
