/*
 * Builds the unlock-code dialog from its arguments bundle and keeps the application's
 * dialogShowing flag true from creation until dismissal or cancel. Buttons are added with
 * placeholder listeners, and DialogShowListener is attached for when the dialog is shown. Enter in
 * the code field goes through EditorActionListener. On cancel, the host's onUnlockDialogClick
 * receives the tag, id and extras from the bundle, so the host can tell which dialog answered.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.dialogs.DelayedTask;
import app.dialogs.DialogShowListener;
import app.dialogs.EditorActionListener;
import app.support.CancelClickListener;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;

import java.util.Timer;

/**
 * Dialog asking for the unlock code of a protected action. It shows the device id, which is also
 * the key the code is checked against, and reports results to the host activity through
 * onUnlockDialogClick.
 */
public class DeviceIdDialog extends DialogFragment {
    public Context context;
    /**
     * Read from the arguments and passed back with the result, together with dialogId and extras,
     * to identify the request.
     */
    public String fragmentTag;
    public int dialogId;

    public String title;
    public String positiveText;
    public String negativeText;
    public String neutralText;
    /**
     * Set on both the builder and the fragment, because the fragment's own flag decides whether
     * back or an outside touch cancels.
     */
    public boolean cancelable;

    public OnUnlockFragmentAlertDialogClickListener listener;
    public Bundle extras;

    /**
     * The unlock key: the device id shown in the dialog. Only the code typed in inputEdit can
     * unlock (MainActivity.onUnlockDialogClick checks it).
     */
    public String currentText;
    public EditText inputEdit;
    public TextView deviceIdText;

    /**
     * Icon taps in the current sequence. DelayedTask kind 4 resets it when the sequence is too
     * slow.
     */
    public int counter;
    /**
     * One timer per tap sequence; it is cancelled when a new sequence starts and on dismiss.
     */
    public Timer timer;

    @Override
    public final void onAttach(Context mContext) {
        super.onAttach(mContext);
        context = mContext;

        // Attaching fails unless the host implements OnUnlockFragmentAlertDialogClickListener.
        if (!(mContext instanceof OnUnlockFragmentAlertDialogClickListener))
            throw new RuntimeException(mContext.toString() + " must implement OnUnlockFragmentAlertDialogClickListener");
        listener = (OnUnlockFragmentAlertDialogClickListener) mContext;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments all labels stay null, so the dialog gets no buttons, no title and an
        // empty device id.
        if (bundle != null) {
            fragmentTag = bundle.getString("fragment_tag");
            dialogId = bundle.getInt("DIALOG_ID");
            title = bundle.getString("titulo");
            currentText = bundle.getString("device_id");
            positiveText = bundle.getString("positive_button");
            negativeText = bundle.getString("negative_button");
            neutralText = bundle.getString("neutral_button");
            // Only the string "true", in any case, gives true.
            cancelable = Boolean.parseBoolean(bundle.getString("cancelable"));
            extras = bundle.getBundle("extras");
            // An empty label becomes null, so that button is left out.
            if (positiveText.isEmpty())
                positiveText = null;
            if (negativeText.isEmpty())
                negativeText = null;
            if (neutralText.isEmpty())
                neutralText = null;
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.generalDialogTheme);
        builder.setTitle(title);
        builder.setCancelable(cancelable);
        setCancelable(cancelable);

        // Inflated with a null parent, because the AlertDialog supplies the container through
        // setView.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_device_id, null);
        builder.setView(layout);

        ImageView icon = layout.findViewById(R.id.deviceIdIcon);
        deviceIdText = layout.findViewById(R.id.deviceIdText);
        inputEdit = layout.findViewById(R.id.unlockCode);

        deviceIdText.setText(currentText);
        icon.setOnClickListener(new DeviceIdInfoClickListener(this, 0));
        deviceIdText.setOnClickListener(new DeviceIdInfoClickListener(this, 1));
        // Enter on the code field acts as the positive button.
        inputEdit.setOnEditorActionListener(new EditorActionListener(2, this));

        // The real handlers are set by DialogShowListener once the dialog is shown, so a press
        // does not close the dialog by itself.
        if (positiveText != null)
            builder.setPositiveButton(positiveText, new CancelClickListener(18));
        if (neutralText != null)
            builder.setNeutralButton(neutralText, new CancelClickListener(19));
        if (negativeText != null)
            builder.setNegativeButton(negativeText, new CancelClickListener(20));

        // The flag is set through the activity's application object, falling back to the attached
        // context's. Both failures are ignored, so an application of another class leaves the flag
        // unchanged.
        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = true;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = true;
            } catch (Exception ignored) {
            }
        }

        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(this, 4));
        return dialog;
    }

    /**
     * Counts taps on the icon; DelayedTask kind 4 resets the count 3 s after the first. A tap on
     * the device id starts the count again. Taps never change the unlock key: no tap sequence
     * unlocks without a valid code.
     */
    public static void showInfo(DeviceIdDialog dialog, String what) {
        if ("icon".equals(what)) {
            // The timer starts only on the first tap of a sequence. For example, taps at 0 s, 1 s
            // and 2 s count to 3 within one window, and a tap after the reset at 3 s starts a new
            // sequence.
            if (dialog.counter == 0) {
                if (dialog.timer != null)
                    dialog.timer.cancel();
                dialog.timer = new Timer();
                dialog.timer.schedule(new DelayedTask(4, dialog), 3000L);
            }
            dialog.counter++;
            return;
        }
        // Any other value resets the count without touching the timer, which may still fire later
        // and reset it again.
        dialog.counter = 0;
    }

    /**
     * Clears the showing flag, then reports CANCEL with a null dialog. The listener must be a
     * MainActivity.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // The same two-step update as in onCreateDialog, clearing the flag instead of setting it.
        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = false;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = false;
            } catch (Exception ignored) {
            }
        }
        ((MainActivity) listener).onUnlockDialogClick(null, currentText, inputEdit, fragmentTag, dialogId, ButtonType.CANCEL, extras);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The tap timer is cancelled here so its thread does not outlive the dialog.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Cleared on dismiss as well as on cancel, so every way of closing leaves the flag false,
        // as long as the same casts succeed.
        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = false;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = false;
            } catch (Exception ignored) {
            }
        }
    }
}
