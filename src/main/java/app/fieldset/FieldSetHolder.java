/*
 * Carries one FieldSetView in a final field that the constructor sets once and nothing here
 * changes.
 */
package app.fieldset;

import es.gartetix.pgplanning.pgtime.views.FieldsetView.FieldSetView;

/**
 * Holds the fieldset view whose border mask UiTask 9 draws.
 */
public final class FieldSetHolder {
    public final FieldSetView fieldSet;

    public FieldSetHolder(FieldSetView fieldSet) {
        this.fieldSet = fieldSet;
    }
}
