/*
 * Spinner that reports the opening and closing of its dropdown to an access-control screen.
 * performClick marks a pending click and sets the app-wide dialogShowing flag; when the window
 * regains focus after that, the flag is cleared. Both moments count as user activity for the
 * owning AccessControlFragment, or cancel its incidence timer when the incidence layout is
 * showing. setSelection also notifies a listener when the chosen position does not change.
 */
package es.gartetix.pgplanning.pgtime.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import app.dialogs.SpinnerEventsListener;

import app.accesscontrol.AccessCodeCallback;
import app.accesscontrol.AccessControlFragment;

import es.gartetix.pgplanning.pgtime.AppContext;

import androidx.appcompat.widget.AppCompatSpinner;

public class SpinnerPlus extends AppCompatSpinner {

    public SpinnerPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * performClick sets this and the next focus gain clears it, so only focus that returns after a
     * click updates the owner.
     */
    public boolean pendingClick = false;
    public SpinnerEventsListener spinnerEventsListener;
    public AdapterView.OnItemSelectedListener onItemSelectedListener;

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if(pendingClick && hasFocus) {
            pendingClick = false;
            if(spinnerEventsListener != null) {
                // The listener must be an AccessCodeCallback; any other type throws
                // ClassCastException here.
                AccessControlFragment owner = ((AccessCodeCallback)spinnerEventsListener).owner;
                // Tries the fragment's activity first. If that throws, for example because
                // getActivity returns null, it falls back to the stored activityContext and
                // ignores a second failure.
                try {
                    ((AppContext) owner.getActivity().getApplicationContext()).dialogShowing = false;
                }catch (Exception e){
                    try {
                        ((AppContext) owner.activityContext.getApplicationContext()).dialogShowing = false;
                    }catch (Exception e2){
                        //No hacer nada
                    }
                }
                 // Same handling as in performClick, so closing the dropdown also counts as
                 // activity.
                 if (owner.incidenceLayout.getVisibility() == View.VISIBLE) {
                    owner.cancelIncidenceTimer(true);
                }else{
                    owner.onUserActivity();
                }
            }
        }
    }
    @Override
    public final boolean performClick() {
        // Set before super.performClick opens the dropdown or dialog, which takes window focus;
        // focus coming back later marks the close.
        pendingClick = true;
        if(spinnerEventsListener != null) {
            AccessControlFragment owner = ((AccessCodeCallback)spinnerEventsListener).owner;
            try {
                ((AppContext) owner.getActivity().getApplicationContext()).dialogShowing = true;
            }catch (Exception e){
                try {
                    ((AppContext) owner.activityContext.getApplicationContext()).dialogShowing = true;
                }catch (Exception e2){
                    //No hacer nada
                }
            }
            if (owner.incidenceLayout.getVisibility() == View.VISIBLE) {
                owner.cancelIncidenceTimer(true);
            }else{
                owner.onUserActivity();
            }
        }
        return super.performClick();
    }
    /**
     * setSelection below calls this listener. Standard Spinner callbacks skip re-selecting the
     * current item; this one does not.
     */
    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener onItemSelectedListener){
        this.onItemSelectedListener = onItemSelectedListener;
    }
    @Override
    public void setSelection(int position) {
        // Always uses the animated overload, then calls the listener directly with the selected
        // view and the item id at position.
        super.setSelection(position, true);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, this.getSelectedView(), position, this.getItemIdAtPosition(position));
        }
    }
    public void setSpinnerEventsListener(SpinnerEventsListener spinnerEventsListener) {
        this.spinnerEventsListener = spinnerEventsListener;
    }
}
