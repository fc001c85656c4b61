package app.async;

import K.c0_2;
import K.g0_2;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.accesscontrol.AccessControlFragment;

import com.google.android.material.appbar.AppBarLayout;

import java.util.concurrent.Semaphore;

import l0.p_2;

import org.json.JSONException;
import org.json.JSONObject;

import app.nfc2.TagRecordInfo;
import app.access.AccessError;
import app.access.AccessResponse;
import app.access.AccessValidation;
import app.model.OperationMode;

/**
 * Runnable chosen by kind: 0 runs a call and posts the result to a handler, 1 applies a listener
 * to a view then starts an animator, 2 handles an NFC tag read, 3 delivers a network response, and
 * any other kind steps an app bar fling.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public Object target;
    public Object payload;
    public Object source;

    public TaskRunnable() {
        this.kind = 0;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Object result;
                try {
                    // Any exception from the call becomes a null result. It is still posted to the
                    // handler, so the reply always arrives.
                    result = ((g_2)source).call();
                }
                catch (Exception ex) {
                    result = null;
                }

                ((Handler)target).post(new a_2((ReplyCallback)payload, 1, result));
            }
            break;
            case 1: {
                c0_2.h((View)source, (B.j_2)payload);
                ((ValueAnimator)target).start();
            }
            break;
            case 2: {
                final AccessControlFragment fragment = (AccessControlFragment)source;
                final TagRecordInfo tagInfo = (TagRecordInfo)payload;
                String hexTagId = (String)target;
                // The default error applies when tagInfo is null. An invalid tag with crc
                // "noToKen" becomes NFC_HCE_NOT_LOGED, and a valid tag clears it. A company or
                // area mismatch overrides all of these.
                AccessError error = AccessError.NFC_HCE_NOT_CONFIGURED;
                Semaphore semaphore = fragment.nfcSemaphore;
                // While a required location is not ready, the read is dropped before the semaphore
                // is taken, and the display is reset.
                if (fragment.config.settings.requireLocation && !fragment.locationHelper.locationReady) {
                    Log.d("FichajeNFC", "Lectura de c\u00f3digo ignorado, esperando a que la ubicaci\u00f3n est\u00e9 disponible.");
                    Toast.makeText(fragment.context, 2131820816, 1).show();
                    fragment.cancelResetTimer();
                    fragment.clearDisplay();
                    fragment.onUserActivity();
                } else if (semaphore.tryAcquire()) {
                    Log.d("FichajeNFC", "Etiqueta NFC '\"+hexTagId+\"' leida, se lanza el proceso de validaci\u00f3n.);\"");
                    fragment.pendingReadMode = fragment.readMode;
                    fragment.cancelResetTimer();
                    fragment.clearDisplay();
                    if (tagInfo != null && tagInfo.isValid() && fragment.isSameCompanyAndArea(tagInfo)) {
                        fragment.switchScreenSaver(false, false);
                        int fileId = tagInfo.fileId;
                        // -99 means no file id and is stored as null.
                        fragment.pendingFileId = (fileId != -99) ? (new Integer(fileId)) : null;
                        fragment.performAccess(OperationMode.ENTRADAS_SALIDAS, null, tagInfo.toString());
                    } else {
                        fragment.pendingReadMode = null;
                        try {
                            fragment.switchScreenSaver(false, true);
                            if (tagInfo == null) {
                                fragment.tagIdText.setText(hexTagId);
                            } else {
                                if (!tagInfo.isValid()) {
                                    if (tagInfo.crc.equals("noToKen")) {
                                        error = AccessError.NFC_HCE_NOT_LOGED;
                                    }
                                } else {
                                    error = null;
                                }
                                if (!fragment.isSameCompanyAndArea(tagInfo)) {
                                    error = AccessError.NFC_CODE_NOT_MATCH_PFIJO;
                                }
                            }
                            fragment.playSound(fragment.deniedSound);
                            final AccessValidation accessValidation = new AccessValidation();
                            accessValidation.response = AccessResponse.ACCESO_DENEGADO;
                            accessValidation.error = error;
                            accessValidation.code = 0;
                            Log.d("resultadoAcceso", accessValidation.toString());
                            fragment.showResultDialog(accessValidation, false);
                        } finally {
                            // The permit is released even if the sound or the dialog throws.
                            semaphore.release();
                        }
                    }
                } else {
                    Log.d("FichajeNFC", "Lectura de c\u00f3digo ignorado debido a validaci\u00f3n en proceso.");
                }
            }
            break;
            case 3: {
                final p_2 response = (p_2)payload;
                final X0.e_2 request = (X0.e_2)source;
                // A request canceled before delivery is finished with a marker. Its response is
                // dropped and target does not run.
                if (request.h()) {
                    request.d("canceled-at-delivery");
                } else {
                    // A null c means success and the body is parsed as JSON. A parse failure is
                    // logged and rethrown so it shares the error path with a listener failure.
                    if (response.c == null) {
                        String body = response.a;
                        l1: {
                            Throwable cause;
                            l2: {
                                JSONObject json;
                                try {
                                    json = new JSONObject(body);
                                } catch (JSONException parseException) {
                                    try {
                                        android.util.Log.e("JSON Parser", "Error al convertir la respuesta en un objeto JSON: " + parseException.toString());
                                        throw parseException;
                                    } catch (JSONException rethrown) {
                                        cause = rethrown;
                                        break l2;
                                    }
                                }
                                try {
                                    request.p.d(json);
                                    break l1;
                                } catch (JSONException listenerException) {
                                    cause = listenerException;
                                }
                            }
                            // The error wraps the cause's cause. f_2 is read under lock e and
                            // called outside it, only when set.
                            final X0.i_2 error = new X0.i_2(cause.getCause());
                            Object m = request.e;
                            synchronized (m) {
                                m = request.f_2;
                            }
                            if (m != null) {
                                ((X0.a_2)m).q(error);
                            }
                        }
                    } else {
                        request.c(response.c);
                    }
                    // An intermediate response leaves the request open. Otherwise it is finished
                    // with "done", and target runs in both cases.
                    if (response.d) {
                        request.a("intermediate-response");
                    } else {
                        request.d("done");
                    }
                    final Runnable runnable = (Runnable) target;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
            break;
            default: {
                final CoordinatorLayout coordinatorLayout = (CoordinatorLayout)this.source;
                final p0.d_2 behavior = (p0.d_2) target;
                final View view = (View) payload;
                if (view != null) {
                    final OverScroller scroller = ((p0.d_2)behavior).d;
                    if (scroller != null) {
                        // Each frame moves the view to the scroller's current Y and reposts this
                        // runnable. Once the scroller finishes, the final step runs once.
                        if (scroller.computeScrollOffset()) {
                            behavior.A(coordinatorLayout, view, behavior.d.getCurrY());
                            view.postOnAnimation(this);
                        } else {
                            ((AppBarLayout.BaseBehavior) behavior).G(coordinatorLayout, (AppBarLayout)view);
                            final AppBarLayout appBarLayout = (AppBarLayout)view;
                            if (appBarLayout.k) {
                                appBarLayout.e((appBarLayout.f(AppBarLayout.BaseBehavior.D((CoordinatorLayout)coordinatorLayout))));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * General form, used for kinds 0 to 3, with fields assigned by role.
     */
    public TaskRunnable(final Object source, final Object payload, final Object target, final int kind) {
        this.kind = kind;
        this.source = source;
        this.payload = payload;
        this.target = target;
    }

    public TaskRunnable(final p0.d_2 behavior, final CoordinatorLayout coordinatorLayout, final View view) {
        this.kind = 4;
        this.target = behavior;
        this.source = coordinatorLayout;
        this.payload = view;
    }

    public TaskRunnable(final View view, final g0_2 animatorCompat, final B.j_2 listener, final ValueAnimator valueAnimator) {
        this.kind = 1;
        this.source = view;
        this.payload = listener;
        this.target = valueAnimator;
    }
}
