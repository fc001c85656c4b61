package app.accesscontrol;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import es.gartetix.pgplanning.pgtime.R;

import popup.DismissTask;
import popup.DropdownPopup;

/**
 * kind picks how target is cast: 0 and 1 expect an AccessFragment, anything else a DropdownPopup.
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
                // Action 1 is ACTION_UP, so the screen saver closes on release; every event is
                // consumed.
                if (motionEvent.getAction() == 1) {
                    ((AccessFragment) obj).switchScreenSaver(false, true);
                }
                return true;
            case 1:
                AccessFragment fragment = (AccessFragment) obj;
                    // The code stays readable only while the press stays inside the view;
                    // releasing or dragging outside masks it again.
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
                DropdownPopup dropdown = (DropdownPopup) obj;
                DismissTask dismissTask = dropdown.dismissTask;
                Handler handler = dropdown.handler;
                PopupWindow popupWindow = dropdown.popupWindow;
                int action = motionEvent.getAction();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // ACTION_DOWN inside the showing popup schedules dismissTask after 250 ms, and
                // ACTION_UP cancels it, so it runs only on a held press.
                if(action!=0 || popupWindow==null || !popupWindow.isShowing() || x<0 || x>=popupWindow.getWidth() || y<0 || y>=popupWindow.getHeight()) {
                    if(action==1) handler.removeCallbacks(dismissTask);
                }
                else handler.postDelayed(dismissTask, 250);
                // false lets the view handle the event as well.
                return false;
        }
    }
}
