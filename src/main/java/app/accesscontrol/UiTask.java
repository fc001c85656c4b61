/*
 * Runnable that performs one of several unrelated UI jobs chosen by a fixed type code, casting
 * target to the type that code expects; a target of the wrong type fails with ClassCastException.
 * Code 0 logs result layout visibility, 1 shows a failure toast, and 7 calls
 * AppUtils.escapeFromErrorIfNeeded for the company selector. Code 8 submits the company
 * configuration, 9 cuts a gap into a fieldset border, 10 advances a location dialog countdown, and
 * 11 syncs a dialog's positive button with form validity. Other codes do nothing. Jobs that touch
 * views need the UI thread, which is why ActionClickListener posts code 0 through runOnUiThread.
 */
package app.accesscontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.async.ImageSaveTask;
import app.config.CompanySelectorFragment;
import app.dialog.LinkNfcTagDialog;
import app.dialog.LocationDialogFragment;
import app.dialog.ShowDialogTask;
import app.dialogs.DelayedTask;
import app.fieldset.FieldSetHolder;
import app.location.AppUtils;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.views.FieldsetView.FieldSetView;

import java.util.ArrayList;

public final class UiTask implements Runnable {
    public final int type;
    public final Object target;

    public UiTask(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ImageView imageView;
        int i;
        int i2 = this.type;
        Object obj = this.target;
        switch (i2) {
            case 0:
                ActionClickListener actionClickListener = (ActionClickListener) obj;
                // Visibility 0 is View.VISIBLE; any other value, including GONE, is logged as
                // invisible.
                Log.d("LayoutResultado", "Antes El result_layout es ".concat(actionClickListener.screen.resultLayout.getVisibility() == 0 ? "visible" : "invisible"));
                Log.d("LayoutResultado", "Antes El result_data_layout es ".concat(actionClickListener.screen.resultDetailsLayout.getVisibility() == 0 ? "visible" : "invisible"));
                return;
            case 1:
                Toast.makeText((Activity) obj, "Failed", Toast.LENGTH_SHORT).show();
                return;
            case 7:
                DelayedTask delayedTask = (DelayedTask) obj;
                CompanySelectorFragment companySelectorFragment = (CompanySelectorFragment) delayedTask.owner;
                Context context = companySelectorFragment.getActivity();
                // The job is skipped when the fragment has no activity or when the application
                // reports that a dialog is already showing.
                if (context != null) {
                    if (!((AppContext) context.getApplicationContext()).dialogShowing) {
                        // Polls every 100 ms on the running thread until the fragment's logoImage
                        // is set, because escapeFromErrorIfNeeded takes that view. An interrupt is
                        // printed and the wait continues.
                        while ((imageView = companySelectorFragment.logoImage) == null) {
                            try {
                                Thread.sleep(100L);
                                Log.d("CompanySelectorFragment", "escapeFromErrorIfNeeded pausado porque imgLogo es null");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        AppUtils.escapeFromErrorIfNeeded(companySelectorFragment.context, imageView, companySelectorFragment.getParentFragmentManager(), "CompanySelector", "CompanySelectorFragment");
                        // refreshTimer is cleared only after a run that reached
                        // escapeFromErrorIfNeeded; the skipped paths leave it set.
                        companySelectorFragment.refreshTimer = null;
                        return;
                    }
                    Log.d("AccessControlFragment", "escapeFromErrorIfNeeded saltado porque isShowingAppDialog devuelve true");
                    return;
                }
                Log.d("AccessControlFragment", "escapeFromErrorIfNeeded saltado porque activity es null");
                return;
            case 8:
                CompanySelectorFragment.submitConfiguration((CompanySelectorFragment) obj);
                return;
            case 9:
                FieldSetView fieldSetView = ((FieldSetHolder) obj).fieldSet;
                // Width and height fall back to 1 when the container has not been laid out yet,
                // because createBitmap rejects a size of zero.
                int width = fieldSetView.container.getWidth();
                int i4 = 1;
                if (width > 0) {
                    i = fieldSetView.container.getWidth();
                } else {
                    i = 1;
                }
                if (fieldSetView.container.getHeight() > 0) {
                    i4 = fieldSetView.container.getHeight();
                }
                fieldSetView.maskBitmap = Bitmap.createBitmap(i, i4, Bitmap.Config.ARGB_8888);
                fieldSetView.maskCanvas = new Canvas(fieldSetView.maskBitmap);
                // The current background is drawn into the mask bitmap, which later replaces it,
                // so the gap cut below becomes part of the new background.
                fieldSetView.container.getBackground().draw(fieldSetView.maskCanvas);
                // The gap is cut only when the fieldset has content or its hint is not GONE (8).
                if (fieldSetView.hasContent() || fieldSetView.hint.getVisibility() != 8) {
                    Canvas canvas = fieldSetView.maskCanvas;
                    View view2 = fieldSetView.anchor;
                    // Clamps the extra widths so the gap stays inside the container margin.
                    // Example: anchor left 20, margin 16 and leftOffset 10 give 10 < 16, so
                    // leftOffset becomes 4 and the gap starts at 16. The right side works the same
                    // way: with container right 300, margin 16 and anchor right 280, a rightOffset
                    // of 10 becomes 4.
                    if (view2.getLeft() - fieldSetView.leftOffset < fieldSetView.layout.margin) {
                        fieldSetView.leftOffset = view2.getLeft() - fieldSetView.layout.margin;
                    }
                    if (view2.getRight() + fieldSetView.rightOffset > (fieldSetView.container.getRight() - fieldSetView.layout.margin)) {
                        fieldSetView.rightOffset = (fieldSetView.container.getRight() - fieldSetView.layout.margin) - view2.getRight();
                    }
                    // With alpha 0 and DST_IN, the destination is multiplied by the source alpha
                    // of zero. This clears the rectangle from the anchor's top down to the margin
                    // line to transparent.
                    Paint paint = new Paint();
                    paint.setAlpha(0);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    paint.setAntiAlias(true);
                    canvas.drawRect(new Rect(view2.getLeft() - fieldSetView.leftOffset, view2.getTop(), view2.getRight() + fieldSetView.rightOffset, fieldSetView.layout.margin), paint);
                }
                // maskApplied records that the background is now the masked bitmap rather than the
                // original drawable.
                fieldSetView.container.setBackgroundDrawable(new BitmapDrawable(fieldSetView.maskBitmap));
                fieldSetView.maskApplied = true;
                return;
            case 10:
                ShowDialogTask showDialogTask = (ShowDialogTask) obj;
                androidx.appcompat.app.AlertDialog alertDialog = showDialogTask.alertDialog;
                LocationDialogFragment locationDialogFragment = showDialogTask.dialog;
                // attempts is incremented before the test. While it is still negative, the dialog
                // text shows the remaining time and the timer restarts; once it reaches zero or
                // above, the dialog is dismissed. Example: attempts -50 becomes -49, i6 is -4900,
                // and the suffix reads " (4.9s)".
                int i5 = locationDialogFragment.attempts + 1;
                locationDialogFragment.attempts = i5;
                if (i5 < 0) {
                    if (locationDialogFragment.context != null) {
                        int i6 = i5 * 100;
                        try {
                            String string = locationDialogFragment.context.getResources().getString(2131820621);
                            StringBuilder sb = new StringBuilder();
                            sb.append(string);
                            String str;
                            if (i6 > 0) {
                                str = "";
                            } else {
                                str = " (" + ((0 - i6) / 1000.0f) + "s)";
                            }
                            sb.append(str);
                            ((Activity) locationDialogFragment.context).runOnUiThread(new ImageSaveTask(this, sb.toString(), 6, false));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    LocationDialogFragment.restartTimer(locationDialogFragment, alertDialog, false);
                    return;
                } else if (((Activity) locationDialogFragment.context).getFragmentManager() != null) {
                    try {
                        alertDialog.dismiss();
                        return;
                    } catch (IllegalStateException e3) {
                        e3.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            case 11:
                LinkNfcTagDialog linkNfcTagDialog = (LinkNfcTagDialog) obj;
                // Nothing happens before the positive button exists; after that, the button is
                // enabled exactly when isFormValid returns true.
                if (linkNfcTagDialog.positiveButton != null) {
                    if (linkNfcTagDialog.isFormValid()) {
                        linkNfcTagDialog.positiveButton.setEnabled(true);
                        return;
                    } else {
                        linkNfcTagDialog.positiveButton.setEnabled(false);
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
