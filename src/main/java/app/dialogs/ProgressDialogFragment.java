/*
 * DialogFragment that shows a ProgressDialog built from its arguments and keeps the application's
 * AppContext.dialogShowing flag true while it is up. newInstance fills the arguments, onCreate
 * copies them into fields, onSaveInstanceState writes the same keys back, and onCreateDialog
 * builds the dialog from the fields. onAttach stores the context used by onCreateDialog and
 * rejects a context that is not an OnFragmentProgressDialogCancelledListener.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import es.gartetix.pgplanning.pgtime.AppContext;

public class ProgressDialogFragment extends DialogFragment {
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
     * Tag MainActivity, id 0, an empty title, indeterminate and not cancelable are fixed; only the
     * message varies.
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
        progressDialogFragment.setArguments(bundle);
        return progressDialogFragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Log.d("FragmentProgressDialog", "onCreate");
        super.onCreate(bundle);
        BaseBundle arguments = getArguments();
        // Without arguments the fields keep their defaults: null strings, id 0 and both flags
        // false.
        if (arguments != null) {
            this.fragmentTag = arguments.getString("fragment_tag");
            this.DIALOG_ID = getArguments().getInt("DIALOG_ID");
            this.titulo = getArguments().getString("titulo");
            this.message = getArguments().getString("message");
            this.indeterminate = getArguments().getBoolean("indeterminate");
            this.cancelable = getArguments().getBoolean("cancelable");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Same keys as newInstance and onCreate. Renaming one key means renaming it in all three places.
        bundle.putString("fragment_tag", this.fragmentTag);
        bundle.putInt("DIALOG_ID", this.DIALOG_ID);
        bundle.putString("titulo", this.titulo);
        bundle.putString("message", this.message);
        bundle.putBoolean("indeterminate", this.indeterminate);
        bundle.putBoolean("cancelable", this.cancelable);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("FragmentProgressDialog", "onCreateDialog");
        // Builds the dialog with the context from onAttach, so the fragment must already be
        // attached.
        this.pd = new ProgressDialog(this.context);
        this.pd.setTitle(this.titulo);
        this.pd.setMessage(this.message);
        this.pd.setIndeterminate(this.indeterminate);
        this.pd.setCancelable(this.cancelable);
        // The activity's application context is tried first; if that throws, for example because
        // getActivity() is null or the context is not an AppContext, the stored context is tried,
        // and a second failure is ignored, leaving the flag unchanged.
        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = true;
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
        // Clears dialogShowing with the same two-step fallback as onCreateDialog.
        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = false;
        } catch (Exception e) {
            try {
                ((AppContext) this.context.getApplicationContext()).dialogShowing = false;
            } catch (Exception e2) {
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // super.onDismiss runs before the flag is cleared; because both cancel and dismiss set it
        // false, their order does not change the outcome.
        super.onDismiss(dialogInterface);
        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = false;
        } catch (Exception e) {
            try {
                ((AppContext) this.context.getApplicationContext()).dialogShowing = false;
            } catch (Exception e2) {
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Log.d("FragmentProgressDialog", "progress dialog attached");
        if (context instanceof OnFragmentProgressDialogCancelledListener) {
            this.progressDialogListener = (OnFragmentProgressDialogCancelledListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentProgressDialogCancelledListener");
    }
}
