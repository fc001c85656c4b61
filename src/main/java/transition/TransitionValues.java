package transition;

import android.view.View;

import androidx.activity.StringConcat;

import java.util.ArrayList;
import java.util.HashMap;

import util.StringUtil;

/**
 * Snapshot of one view's tracked values. Instances are equal when they share the same view and
 * equal maps.
 */
public final class TransitionValues {

    /**
     * The View with the values stored in this TransitionValues object.
     */
    public final View view;

    /**
     * The values tracked for the view, keyed by name.
     */
    public final HashMap values = new HashMap<>();

    public final ArrayList targetedTransitions = new ArrayList<>();

    public TransitionValues(View view) {
        this.view = view;
    }

    /**
     * Compares the view and the <code>values</code> map of this instance with
     * those of <code>other</code>.
     *
     * @param other The TransitionValues instance against which this instance is compared.
     * @return True if both refer to the same view and hold equal values.
     */
    @Override
    public final boolean equals(Object other) {
        if (other instanceof TransitionValues) {
            TransitionValues otherValues = (TransitionValues) other;
            // Views are compared by reference, values by map equality.
            return this.view == otherValues.view && this.values.equals(otherValues.values);
        }
        return false;
    }

    /**
     * Returns a hashcode for this TransitionValues object, which is a combination
     * of the hashcodes of the view and the <code>values</code> map.
     *
     * @return int The hashcode for this TransitionValues object.
     */
    @Override
    public final int hashCode() {
        // Example: a view hash of 2 and a values hash of 5 give 31*2+5 = 67, and overflow wraps.
        // The values map is mutable, so changing it after storing this in a hash-based collection
        // changes the hash.
        int result = 31 * view.hashCode();
        result = result + values.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        String returnValue = StringConcat.concat(StringUtil.builderOf("TransitionValues@" + Integer.toHexString(hashCode()) + ":\n",
                "    view = ").append(view).append("\n").toString(), "    values:");
        HashMap<String, Object> values = this.values;
        for (String key : values.keySet()) {
            returnValue += "    " + key + ": " + values.get(key) + "\n";
        }
        return returnValue;
    }
}
