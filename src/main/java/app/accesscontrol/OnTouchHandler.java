/*
 * Touch listener shared by the screen-saver overlay and the show-code button; it consumes every
 * event it handles.
 */
package app.accesscontrol;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import es.gartetix.pgplanning.pgtime.R;

/**
 * kind picks the job: 0 closes the screen saver, 1 reveals the PIN while held; target is the
 * AccessControlFragment.
 */
public final class OnTouchHandler implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public OnTouchHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.kind;
        Object obj = this.target;
        switch(i) {
            case 0:
                // Action 1 is ACTION_UP, so the saver closes when the finger lifts, not on press.
                if (motionEvent.getAction() == 1) {
                    ((AccessControlFragment) obj).setScreenSaverVisible(false, true);
                }
                return true;
            case 1:
                AccessControlFragment fragment = (AccessControlFragment) obj;
                    // The PIN stays readable only while the finger is down inside the button;
                    // lifting or dragging outside its bounds masks it again and restores the
                    // show-code label.
                    if(motionEvent.getX()<0.0f || motionEvent.getX()>view.getWidth() || motionEvent.getY()<0.0f || motionEvent.getY()>view.getHeight() || 1==motionEvent.getAction()) {
                        fragment.pinInput.setTransformationMethod(new MaskingTransformationMethod());
                        ((TextView) view).setText(R.string.access__show_code);
                    }
                    else {
                        fragment.pinInput.setTransformationMethod(null);
                        ((TextView) view).setText(R.string.access__hide_code);
                    }
                return true;
            default:
                // Unknown kinds return false, so the event is not consumed here.
                return false;
        }
    }
}
