/*
 * Holds one public static int array, shared by every class that reads it.
 */
package app.styleable.extra;

public abstract class ExtraStyleable {
    public static final int[] extraAttrs = new int[]{16842948, 16842987, 16842993, 2130903507, 2130903508,
            2130903509, 2130903510, 2130903511, 2130903690, 2130904003, 2130904060, 2130904071};
}
