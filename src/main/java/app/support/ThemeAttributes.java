/*
 * Holds one shared array of attribute resource ids. The class is abstract and has no other
 * members, so it is only read through the static field.
 */
package app.support;

import es.gartetix.pgplanning.pgtime.R;

/**
 * Resource attribute ids used together as one attribute set.
 */
public abstract class ThemeAttributes {

    /**
     * The array reference is final but its elements are not. The entries are in alphabetical
     * order, and any read by position depends on that order.
     */
    public static final int[] attributes = {
            R.attr.colorAccent,
            R.attr.colorOnBackground,
            R.attr.colorPrimary,
            R.attr.colorPrimaryDark,
            R.attr.colorPrimaryInverse,
            R.attr.colorSecondary,
            R.attr.colorSecondaryDark,
            R.attr.colorSecondaryVariant,
            R.attr.colors,
            R.attr.default_color_onprimary,
            R.attr.default_color_primary,
            R.attr.default_color_primary_dark,
            R.attr.default_color_secondary,
            R.attr.default_color_secondary_dark,
            R.attr.default_color_variant_secondary,
            R.attr.surface,
            R.attr.textGray,
    };
}
