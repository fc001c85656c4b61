package app.accesscontrol;

import K.Q_2;

import android.animation.ValueAnimator;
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
import android.view.Menu;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import e.I_2;

import e0.E_2;
import e0.Y_2;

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
import java.util.WeakHashMap;

import l.w0_2;

/**
 * One Runnable serves many UI callbacks. Type picks the branch, and target is cast to whatever
 * that branch expects, so a mismatched pair fails with ClassCastException when run. Types above 14
 * all fall to the default branch.
 */
public final class UiTask implements Runnable {
    public final int type;
    public final Object target;

    public UiTask(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        k.l_2 menuBuilder;
        int holderState;
        ImageView imageView;
        int i;
        int i2 = this.type;
        Object obj = this.target;
        switch (i2) {
            case 0:
                ActionClickListener actionClickListener = (ActionClickListener) obj;
                // A visibility of 0 is View.VISIBLE; any other value is logged as invisible.
                Log.d("LayoutResultado", "Antes El result_layout es ".concat(actionClickListener.screen.resultLayout.getVisibility() == 0 ? "visible" : "invisible"));
                Log.d("LayoutResultado", "Antes El result_data_layout es ".concat(actionClickListener.screen.resultLayout.getVisibility() == 0 ? "visible" : "invisible"));
                return;
            case 1:
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText((e.k_2) obj, "Failed", 0).show();
                return;
            case 2:
                I_2 menuHost = (I_2) obj;
                Window.Callback callback = menuHost.m;
                Menu menu = menuHost.l1();
                if (menu instanceof k.l_2) {
                    menuBuilder = (k.l_2) menu;
                } else {
                    menuBuilder = null;
                }
                // w() is paired with v() in the finally block, so v() still runs if the callback
                // throws.
                if (menuBuilder != null) {
                    menuBuilder.w();
                }
                try {
                    menu.clear();
                    // If the callback declines either creation or preparation of panel 0, the menu
                    // is cleared again so no partly built items stay in it.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.v();
                    }
                }
            // Fades the value down to 0 over 500 ms, starting from wherever it is now. In state 1
            // the running animator is cancelled first. State 2 goes straight on, and any other
            // state leaves it alone. The getAnimatedValue cast needs an animator holding float
            // values.
            case 3:
                e0.l_2 fadeHolder = (e0.l_2) obj;
                ValueAnimator valueAnimator = fadeHolder.z;
                holderState = fadeHolder.A;
                if (holderState != 1) {
                    if (holderState != 2) {
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
                // State becomes 3 before the restart, so a second run of this task in state 3 does
                // nothing.
                fadeHolder.A = 3;
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            // Starts the pending item animations in a fixed order. Rows in h fade to alpha 0 at
            // once. The batches from j and k wait one duration d if h had rows. The batch from i
            // waits for both of those.
            case 4:
                RecyclerView recyclerView = (RecyclerView) obj;
                E_2 itemAnimator = recyclerView.H;
                if (itemAnimator != null) {
                    e0.i_2 defaultItemAnimator = (e0.i_2) itemAnimator;
                    ArrayList arrayList = defaultItemAnimator.h;
                    boolean isEmpty = arrayList.isEmpty();
                    ArrayList arrayList2 = defaultItemAnimator.j;
                    boolean isEmpty2 = arrayList2.isEmpty();
                    ArrayList arrayList3 = defaultItemAnimator.k;
                    boolean isEmpty3 = arrayList3.isEmpty();
                    ArrayList arrayList4 = defaultItemAnimator.i;
                    boolean isEmpty4 = arrayList4.isEmpty();
                    if (!isEmpty || !isEmpty2 || !isEmpty4 || !isEmpty3) {
                        // Worked example for the i batch: d=120, e=250, f=200 with all lists
                        // non-empty starts it at 120 + max(250, 200) = 370 ms.
                        long j = defaultItemAnimator.d;
                        int size = arrayList.size();
                        for (int i3 = 0; i3 < size; i3++) {
                            Y_2 itemViewHolder = (Y_2) arrayList.get(i3);
                            View view = itemViewHolder.a;
                            ViewPropertyAnimator animate = view.animate();
                            defaultItemAnimator.q.add(itemViewHolder);
                            animate.setDuration(j).alpha(0.0f).setListener(new e0.d_2(defaultItemAnimator, itemViewHolder, animate, view)).start();
                        }
                        // Cleared only after every row is queued, so the next pass starts empty.
                        arrayList.clear();
                        if (!isEmpty2) {
                            // Each batch is copied before its source list is cleared, so the
                            // dispatch runnable keeps its own rows.
                            ArrayList arrayList5 = new ArrayList();
                            arrayList5.addAll(arrayList2);
                            defaultItemAnimator.m.add(arrayList5);
                            arrayList2.clear();
                            e0.c_2 dispatchRunnable = new e0.c_2(defaultItemAnimator, arrayList5, 0);
                            if (!isEmpty) {
                                View moveView = ((e0.h_2) arrayList5.get(0)).a.a;
                                WeakHashMap animatorMap = Q_2.a;
                                moveView.postOnAnimationDelayed(dispatchRunnable, j);
                            } else {
                                dispatchRunnable.run();
                            }
                        }
                        if (!isEmpty3) {
                            final ArrayList arrayList6 = new ArrayList();
                            arrayList6.addAll(arrayList3);
                            defaultItemAnimator.n.add(arrayList6);
                            arrayList3.clear();
                            e0.c_2 dispatchRunnable2 = new e0.c_2(defaultItemAnimator, arrayList6, 1);
                            if (!isEmpty) {
                                View changeView = ((e0.g_2) arrayList6.get(0)).a.a;
                                WeakHashMap animatorMap = Q_2.a;
                                changeView.postOnAnimationDelayed(dispatchRunnable2, j);
                            } else {
                                dispatchRunnable2.run();
                            }
                        }
                        if (!isEmpty4) {
                            final ArrayList arrayList7 = new ArrayList();
                            arrayList7.addAll(arrayList4);
                            defaultItemAnimator.l.add(arrayList7);
                            arrayList4.clear();
                            final e0.c_2 dispatchRunnable3 = new e0.c_2(defaultItemAnimator, arrayList7, 2);
                            // With nothing else pending, the i batch runs immediately instead of
                            // being posted.
                            if (isEmpty && isEmpty2 && isEmpty3) {
                                dispatchRunnable3.run();
                            } else {
                                long removeDelay = isEmpty ? 0L : j;
                                long max = Math.max(!isEmpty2 ? defaultItemAnimator.e : 0L, !isEmpty3 ? defaultItemAnimator.f : 0L) + removeDelay;
                                View addView = ((Y_2) arrayList7.get(0)).a;
                                WeakHashMap animatorMap = Q_2.a;
                                addView.postOnAnimationDelayed(dispatchRunnable3, max);
                            }
                        }
                    }
                }
                // Set whether or not an item animator exists.
                recyclerView.i0 = false;
                return;
            case 5:
                ((StaggeredGridLayoutManager) obj).A0();
                return;
            case 6:
                g.e_2 animatedDrawable = (g.e_2) obj;
                animatedDrawable.a(true);
                animatedDrawable.invalidateSelf();
                return;
            case 7:
                DelayedTask delayedTask = (DelayedTask) obj;
                CompanySelectorFragment companySelectorFragment = (CompanySelectorFragment) delayedTask.owner;
                Context context = companySelectorFragment.k();
                // With no context, or while an app dialog is showing, the branch only logs and
                // skips the logo load.
                if (context != null) {
                    if (!((AppContext) context.getApplicationContext()).dialogShowing) {
                        while ((imageView = companySelectorFragment.logoImage) == null) {
                            try {
                                Thread.sleep(100L);
                                Log.d("CompanySelectorFragment", "escapeFromErrorIfNeeded pausado porque imgLogo es null");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        AppUtils.loadImage(companySelectorFragment.context, imageView, companySelectorFragment.logoUrl, "CompanySelector", "CompanySelectorFragment");
                        // Cleared once the logo load has been started.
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
                int width = fieldSetView.container.getWidth();
                int i4 = 1;
                // Bitmap.createBitmap throws IllegalArgumentException for a zero size, so an
                // unmeasured container falls back to 1 pixel on that side.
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
                fieldSetView.container.getBackground().draw(fieldSetView.maskCanvas);
                // 8 is View.GONE. The gap is cut when there is content or the hint is not gone.
                if (fieldSetView.hasContent() || fieldSetView.hint.getVisibility() != 8) {
                    Canvas canvas = fieldSetView.maskCanvas;
                    View view2 = fieldSetView.anchor;
                    // Keeps the gap's left edge at least margin from the left. Example: left 20,
                    // margin 16, offset 10 gives 10 < 16, so the offset becomes 4 and the edge
                    // sits at 16.
                    if (view2.getLeft() - fieldSetView.leftOffset < fieldSetView.layout.margin) {
                        fieldSetView.leftOffset = view2.getLeft() - fieldSetView.layout.margin;
                    }
                    // Likewise caps the right edge at container right minus margin.
                    if (view2.getRight() + fieldSetView.rightOffset > (fieldSetView.container.getRight() - fieldSetView.layout.margin)) {
                        fieldSetView.rightOffset = (fieldSetView.container.getRight() - fieldSetView.layout.margin) - view2.getRight();
                    }
                    // DST_IN keeps the destination scaled by the source alpha, so alpha 0 clears
                    // this rectangle to transparent.
                    Paint paint = new Paint();
                    paint.setAlpha(0);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    paint.setAntiAlias(true);
                    canvas.drawRect(new Rect(view2.getLeft() - fieldSetView.leftOffset, view2.getTop(), view2.getRight() + fieldSetView.rightOffset, fieldSetView.layout.margin), paint);
                }
                fieldSetView.container.setBackgroundDrawable(new BitmapDrawable(fieldSetView.maskBitmap));
                // Set after the masked background is installed.
                fieldSetView.maskApplied = true;
                return;
            case 10:
                ShowDialogTask showDialogTask = (ShowDialogTask) obj;
                e.h_2 alertDialog = showDialogTask.alertDialog;
                LocationDialogFragment locationDialogFragment = showDialogTask.dialog;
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
                // Before the button exists this is a no-op. Afterwards the button is enabled
                // exactly when the form is valid.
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
            case 12:
                w0_2 dropDownListView = (w0_2) obj;
                dropDownListView.l_3 = null;
                dropDownListView.drawableStateChanged();
                return;
            case 13:
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) obj;
                // Requests the keyboard only while f is set, then clears f so later runs do
                // nothing until it is set again.
                if (searchAutoComplete.f) {
                    ((InputMethodManager) searchAutoComplete.getContext().getSystemService("input_method")).showSoftInput(searchAutoComplete, 0);
                    searchAutoComplete.f = false;
                    return;
                }
                return;
            case 14:
                ((Toolbar) obj).v();
                return;
            default:
                J0.f bottomSheetHolder = (J0.f) obj;
                // c is cleared first, on every path.
                bottomSheetHolder.c = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) bottomSheetHolder.e;
                S.e_2 sheetSettlement = bottomSheetBehavior.M;
                // When M reports true from g(), b is passed on to a(...). Otherwise the behavior
                // is moved to b only while L_3 equals 2.
                if (sheetSettlement != null && sheetSettlement.g()) {
                    bottomSheetHolder.a(bottomSheetHolder.b);
                    return;
                }
                holderState = bottomSheetBehavior.L_3;
                if (holderState == 2) {
                    bottomSheetBehavior.H(bottomSheetHolder.b);
                    return;
                } else {
                    return;
                }
        }
    }
}
