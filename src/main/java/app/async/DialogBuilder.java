/*
 * Wraps one object and one int that callers read in three ways, chosen by the constructor. With a
 * Context, the object is an e.d_2 parameter set: setMessage and setButton fill it, and create
 * copies each field that is set into a new e.h_2 and its controller e.g_2. With an int and an l_2
 * array, it is a status-plus-array pair that FontLoader.loadFont reads. With a
 * BottomSheetBehavior, it is a handler whose f passes the stored int to G. Calling a method meant
 * for a different constructor fails when the object is cast to the wrong type.
 */
package app.async;

import L.t_2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class DialogBuilder implements t_2 {
    /**
     * Holds the params, the font array or the behavior, depending on the constructor, and each use
     * casts it back to that type.
     */
    public final Object builder;
    /**
     * For the Context constructors this is the raw n, which create passes to e.h_2, while the
     * wrapped context gets e.h_2.g of it instead.
     */
    public final int themeResId;

    public DialogBuilder(final Context context) {
        this(context, e.h_2.g(context, 0));
    }

    public DialogBuilder(final Context context, final int n) {
        this.builder = new e.d_2(new ContextThemeWrapper(context, e.h_2.g(context, n)));
        this.themeResId = n;
    }

    public e.h_2 create() {
        final e.h_2 appAlertDialog = new e.h_2(((e.d_2) this.builder).a, this.themeResId);
        final e.d_2 alertDialogParams = (e.d_2) this.builder;
        final e.g_2 controller = appAlertDialog.f;
        // A custom title view f wins: when it is set, the title text e and both icon fields are
        // not applied at all.
        View bubble = alertDialogParams.f;
        if (bubble != null) {
            controller.x = bubble;
        } else {
            CharSequence charSequence = alertDialogParams.e;
            if (charSequence != null) {
                controller.d_3 = charSequence;
                // The text is also pushed into v when that view already exists.
                final TextView v = controller.v;
                if (v != null) {
                    v.setText(charSequence);
                }
            }
            Drawable drawable = alertDialogParams.d;
            if (drawable != null) {
                controller.t = drawable;
                controller.s = 0;
                ImageView imageView = controller.u;
                if (imageView != null) {
                    imageView.setVisibility(0);
                    controller.u.setImageDrawable(drawable);
                }
            }
            // This runs after the drawable step, so a nonzero resource id replaces the drawable:
            // with d set and c = 7, t ends null and s ends 7.
            int n = alertDialogParams.c;
            if (n != 0) {
                controller.t = null;
                controller.s = n;
                ImageView imageView2 = controller.u;
                if (imageView2 != null) {
                    if (n != 0) {
                        imageView2.setVisibility(0);
                        controller.u.setImageResource(controller.s);
                    } else {
                        imageView2.setVisibility(8);
                    }
                }
            }
        }

        // Text / buttons
        CharSequence charSequence = alertDialogParams.g;
        if (charSequence != null) {
            controller.e = charSequence;
            final TextView w = controller.w;
            if (w != null) {
                w.setText(charSequence);
            }
        }

        CharSequence charSequence2 = alertDialogParams.h;
        if (charSequence2 != null) {
            // -1, -2 and -3 are the DialogInterface ids for the positive, negative and neutral
            // buttons, and each button is added only when its text is non-null.
            controller.c(-1, charSequence2, alertDialogParams.i);
        }

        CharSequence charSequence3;
        charSequence3 = alertDialogParams.j;
        if (charSequence3 != null) {
            controller.c(-2, charSequence3, alertDialogParams.k);
        }

        charSequence3 = alertDialogParams.l;
        if (charSequence3 != null) {
            controller.c(-3, charSequence3, alertDialogParams.m);
        }

        // List
        if (((e.d_2) this.builder).p != null) {
            final AlertController$RecycleListView recycleListView = (AlertController$RecycleListView) ((e.d_2) this.builder).b.inflate(controller.B, null);
            // Uses layout id C when s is true and D otherwise; s also turns on single choice
            // further down.
            final int n2 = alertDialogParams.s ? (controller.C) : (controller.D);
            final Object listAdapter = alertDialogParams.p;
            ListAdapter adapter;
            if (listAdapter != null) {
                adapter = (ListAdapter) listAdapter;
            } else {
                adapter = new e.f(alertDialogParams.a, n2, android.R.id.text1, null);
            }
            controller.y = adapter;
            controller.z = alertDialogParams.t;
            if (alertDialogParams.q != null) {
                recycleListView.setOnItemClickListener(new e.c_2(alertDialogParams, controller));
            }
            if (alertDialogParams.s) {
                // 1 is ListView.CHOICE_MODE_SINGLE, so one row can stay checked.
                recycleListView.setChoiceMode(1);
            }
            controller.f = recycleListView;
        }

        // Custom view after list
        bubble = alertDialogParams.r;
        // Attaches the custom body view r and clears h alongside it.
        if (bubble != null) {
            controller.g = bubble;
            controller.h = false;
        }

        appAlertDialog.setCancelable(((e.d_2) this.builder).n);
        // Cancel on touch outside is turned on only when n makes the dialog cancelable; otherwise
        // it stays at the dialog's own setting.
        if (((e.d_2) this.builder).n) {
            appAlertDialog.setCanceledOnTouchOutside(true);
        }

        // No cancel or dismiss listener is attached; only the key listener o can be added.
        appAlertDialog.setOnCancelListener(null);
        appAlertDialog.setOnDismissListener(null);
        final k.m_2 o = ((e.d_2) this.builder).o;
        if (o != null) {
            appAlertDialog.setOnKeyListener(o);
        }
        return appAlertDialog;
    }

    /**
     * Resolves the text through context a right away, and it reaches only a dialog built by a
     * later create.
     */
    public void setMessage(final int n) {
        ((e.d_2) this.builder).g = ((e.d_2) this.builder).a.getText(n);
    }

    /**
     * Fills the positive button slot, which create adds with id -1.
     */
    public void setButton(final int n, final DialogInterface.OnClickListener onClickListener) {
        ((e.d_2) this.builder).h = ((e.d_2) this.builder).a.getText(n);
        ((e.d_2) this.builder).i = onClickListener;
    }

    /**
     * Status-plus-array pair: loadFont treats status 0 as success and reads the array only in that
     * case.
     */
    public DialogBuilder(final int n, final l_2[] array) {
        this.themeResId = n;
        this.builder = array;
    }

    public DialogBuilder(final BottomSheetBehavior builder, final int themeResId) {
        this.builder = builder;
        this.themeResId = themeResId;
    }

    @Override
    public boolean f(final View view) {
        ((BottomSheetBehavior) this.builder).G(this.themeResId);
        return true;
    }

}
