/*
 * A plain view whose onTouchEvent always returns true. It consumes every touch that reaches it, so
 * nothing beneath it gets the gesture.
 */
package overlay;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * View laid over the status or navigation bar in kiosk mode: it takes every touch, so the bars
 * cannot be pulled down or used.
 */
public class OverlayView extends View {

    public OverlayView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
