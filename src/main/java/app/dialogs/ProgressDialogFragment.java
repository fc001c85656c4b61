package app.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.m_2;

import es.gartetix.pgplanning.pgtime.AppContext;

/**
 * Progress dialog held by a fragment. Its settings travel in the arguments bundle and are written
 * back in I, so a recreated instance gets them again. It also toggles AppContext.dialogShowing.
 */
public class ProgressDialogFragment extends m_2 {
    public boolean cancelable;
    public ProgressDialog pd;
    public OnFragmentProgressDialogCancelledListener progressDialogListener;
    public Context context = null;
    public String fragmentTag = null;
    public int DIALOG_ID = 0;
    public String titulo = null;
    public String message = null;
    public boolean indeterminate;

    /**
     * Only the message varies: tag "MainActivity", id 0, empty title, indeterminate, and not
     * cancelable are fixed.
     */
    public static ProgressDialogFragment newInstance(String str) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fragment_tag", "MainActivity");
        bundle.putInt("DIALOG_ID", 0);
        bundle.putString("titulo", "");
        bundle.putString("message", str);
        bundle.putBoolean("indeterminate", true);
        bundle.putBoolean("cancelable", false);
        progressDialogFragment.T(bundle);
        return progressDialogFragment;
    }

    @Override // androidx.fragment.app.m_2, androidx.fragment.app.r_2
    public final void A(Bundle bundle) {
        Log.d("FragmentProgressDialog", "onCreate");
        super.A(bundle);
        BaseBundle arguments = this.f_2;
        // Without arguments the fields keep their defaults: null strings, id 0 and false flags.
        if (arguments != null) {
            this.fragmentTag = arguments.getString("fragment_tag");
            this.DIALOG_ID = this.f_2.getInt("DIALOG_ID");
            this.titulo = this.f_2.getString("titulo");
            this.message = this.f_2.getString("message");
            this.indeterminate = this.f_2.getBoolean("indeterminate");
            this.cancelable = this.f_2.getBoolean("cancelable");
        }
    }

    @Override // androidx.fragment.app.r_2
    public final void I(Bundle bundle) {
        // Same keys as newInstance and A. Renaming one key means renaming it in all three places.
        bundle.putString("fragment_tag", this.fragmentTag);
        bundle.putInt("DIALOG_ID", this.DIALOG_ID);
        bundle.putString("titulo", this.titulo);
        bundle.putString("message", this.message);
        bundle.putBoolean("indeterminate", this.indeterminate);
        bundle.putBoolean("cancelable", this.cancelable);
        super.I(bundle);
    }

    @Override // androidx.fragment.app.m_2
    public final Dialog X() {
        Log.d("FragmentProgressDialog", "onCreateDialog");
        // Uses the context stored by z, not the activity.
        this.pd = new ProgressDialog(this.context);
        this.pd.setTitle(this.titulo);
        this.pd.setMessage(this.message);
        this.pd.setIndeterminate(this.indeterminate);
        this.pd.setCancelable(this.cancelable);
        // Tries the activity's application context first, then the stored context. Any failure,
        // such as an application that is not an AppContext, is swallowed, and the flag is then
        // left unchanged.
        try {
            ((AppContext) k().getApplicationContext()).dialogShowing = true;
        } catch (Exception e) {
            try {
                ((AppContext) this.context.getApplicationContext()).dialogShowing = true;
            } catch (Exception e2) {
            }
        }
        return this.pd;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // Both onCancel and onDismiss clear the flag. Clearing it again is harmless, so both paths
        // may run for one dialog.
        try {
            ((AppContext) k().getApplicationContext()).dialogShowing = false;
        } catch (Exception e) {
            try {
                ((AppContext) this.context.getApplicationContext()).dialogShowing = false;
            } catch (Exception e2) {
            }
        }
    }

    @Override // androidx.fragment.app.m_2, android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // Base dismissal runs before the flag is cleared, and flag failures are swallowed.
        super.onDismiss(dialogInterface);
        try {
            ((AppContext) k().getApplicationContext()).dialogShowing = false;
        } catch (Exception e) {
            try {
                ((AppContext) this.context.getApplicationContext()).dialogShowing = false;
            } catch (Exception e2) {
            }
        }
    }

    @Override // androidx.fragment.app.r_2
    public final void z(Context context) {
        super.z(context);
        this.context = context;
        Log.d("FragmentProgressDialog", "progress dialog attached");
        // The host must implement OnFragmentProgressDialogCancelledListener, or z throws after
        // storing the context.
        if (context instanceof OnFragmentProgressDialogCancelledListener) {
            this.progressDialogListener = (OnFragmentProgressDialogCancelledListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentProgressDialogCancelledListener");
    }
}
