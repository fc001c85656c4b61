/*
 * A FrameLayout that holds the references and sizes that other code uses to draw a fieldset-style
 * box. These are the content container, the hint and legend views, the legend's side offsets, the
 * margin, a mask bitmap with its canvas, and a flag saying whether the mask was applied. It draws
 * nothing itself, and hasContent is its only logic.
 */
package es.gartetix.pgplanning.pgtime.views.FieldsetView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A bordered box whose legend (anchor) sits on the top border: UiTask 9 masks the border behind
 * the legend, leftOffset and rightOffset around it, margin from the box's sides.
 */
public class FieldSetView extends FrameLayout {
    /**
     * Spacing of the box: the legend gap keeps margin from the sides and is margin high.
     */
    public static final class Layout {
        public int margin;
    }

    public View container;
    public TextView hint;
    public View anchor;
    public int leftOffset;
    public int rightOffset;
    public final Layout layout = new Layout();
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public boolean maskApplied;

    public FieldSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the box holds at least one view.
     */
    public boolean hasContent() {
        // A null container, or one that is not a ViewGroup, counts as empty, because instanceof is
        // false for both.
        return container instanceof ViewGroup && ((ViewGroup) container).getChildCount() > 0;
    }
}
