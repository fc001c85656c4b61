/*
 * Receives the chosen option, its list position and the dialog's fragment tag.
 */
package belrazo;

public interface MultiOptionItemClickListener {
    void onOptionSelected(String tag, MultiOptionItem item, int position);
}
