/*
 * Keeps a deque of back-press callbacks and sends a back press to the most recently added one
 * whose a flag is true, running the fallback Runnable when none is. On API 33 and later the
 * constructor builds a platform OnBackInvokedCallback. updateEnabledCallbacks recomputes whether
 * any callback is enabled and, only when that answer flips, asks
 * updateBackInvokedCallbackRegistration to register or unregister it. Registration does nothing
 * until invokedDispatcher is set.
 */
package androidx.activity;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.H_2;
import androidx.fragment.app.z_2;

import checks.Checks;
import collections.IndexedDeque;

import java.util.Iterator;
import java.util.ListIterator;

public final class OnBackPressedDispatcher {
    public z_2 cancelCallback;
    public final IndexedDeque onBackPressedCallbacks;
    public final Runnable fallbackOnBackPressed;
    public OnBackInvokedDispatcher invokedDispatcher;
    public OnBackInvokedCallback onBackInvokedCallback;
    /**
     * Last value computed by updateEnabledCallbacks, kept so the platform registration changes
     * only when the enabled state flips.
     */
    public boolean hasEnabledCallbacks = false;
    /**
     * Tracks whether onBackInvokedCallback is currently registered, so register and unregister are
     * each issued once per transition.
     */
    public boolean invokedCallbackRegistered = false;

    public OnBackPressedDispatcher(Runnable runnable) {
        this.fallbackOnBackPressed = runnable;
        this.onBackPressedCallbacks = new IndexedDeque();
        int sdk = Build.VERSION.SDK_INT;
        // Below API 33 onBackInvokedCallback stays null, which makes
        // updateBackInvokedCallbackRegistration return at once.
        if (sdk >= 33) {
            OnBackInvokedCallback callback;
            // API 34 and later build the callback from four handlers; API 33 builds it from a
            // single handler.
            if (sdk >= 34) {
                p_2 backEventHandler = new p_2(this, 0);
                p_2 backEventHandler2 = new p_2(this, 1);
                q_2 backHandler = new q_2(0, this);
                q_2 backHandler2 = new q_2(1, this);
                callback = t_2.a.a(backEventHandler, backEventHandler2, backHandler, backHandler2);
            } else {
                q_2 backHandler = new q_2(2, this);
                callback = r_2.a.a(backHandler);
            }
            this.onBackInvokedCallback = callback;
        }
    }

    public final void addCallback(androidx.lifecycle.r_2 owner, z_2 onBackPressedCallback) {
        Checks.checkParameter(onBackPressedCallback, "onBackPressedCallback");
        androidx.lifecycle.t_2 lifecycle = owner.i();
        // A lifecycle that is already DESTROYED gets nothing added, and updateEnabledCallbacks
        // does not run.
        if (lifecycle.c == androidx.lifecycle.m_2.DESTROYED) {
            return;
        }
        onBackPressedCallback.b.add(new OnBackPressedDispatcher$LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback));
        updateEnabledCallbacks();
        onBackPressedCallback.c = new v_2(0, this);
    }

    public final void onBackPressed() {
        Object obj;
        IndexedDeque callbacks = this.onBackPressedCallbacks;
        // Walks from the tail backwards, so the newest callback whose a flag is true wins; obj
        // ends as null when none qualifies.
        ListIterator listIterator = callbacks.listIterator(callbacks.size);
        while (true) {
            if (!listIterator.hasPrevious()) {
                obj = null;
                break;
            } else {
                obj = listIterator.previous();
                if (((z_2) obj).a) {
                    break;
                }
            }
        }
        z_2 callback = (z_2) obj;
        // cancelCallback is cleared before dispatch whether or not a callback was found.
        this.cancelCallback = null;
        if (callback != null) {
            H_2 manager = callback.d;
            manager.x(true);
            if (manager.h.a) {
                manager.N();
                return;
            } else {
                manager.g.b();
                return;
            }
        }
        // Reached only when no callback in the deque has its a flag set.
        this.fallbackOnBackPressed.run();
    }

    public final void updateBackInvokedCallbackRegistration(boolean shouldRegister) {
        OnBackInvokedDispatcher onBackInvokedDispatcher = this.invokedDispatcher;
        OnBackInvokedCallback onBackInvokedCallback = this.onBackInvokedCallback;
        if (onBackInvokedDispatcher == null || onBackInvokedCallback == null) {
            return;
        }
        r_2 impl = r_2.a;
        // Registers only when asked to and not yet registered, and unregisters only when asked not
        // to and currently registered; every other combination returns without calling the
        // platform.
        if (shouldRegister && !this.invokedCallbackRegistered) {
            impl.b(onBackInvokedDispatcher, 0, onBackInvokedCallback);
            this.invokedCallbackRegistered = true;
        } else {
            if (shouldRegister || !this.invokedCallbackRegistered) {
                return;
            }
            impl.c(onBackInvokedDispatcher, onBackInvokedCallback);
            this.invokedCallbackRegistered = false;
        }
    }

    public final void updateEnabledCallbacks() {
        boolean enabled = false;
        boolean previous = this.hasEnabledCallbacks;
        IndexedDeque callbacks = this.onBackPressedCallbacks;
        // An empty deque skips the loop and leaves enabled false.
        if (callbacks == null || !callbacks.isEmpty()) {
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                if (((z_2) it.next()).a) {
                    enabled = true;
                    break;
                }
            }
        }
        this.hasEnabledCallbacks = enabled;
        // The registration is touched only on a change and on API 33 or later; for example
        // previous false with one callback whose a flag is true gives enabled true, so
        // registration is requested.
        if (enabled != previous && Build.VERSION.SDK_INT >= 33) {
            updateBackInvokedCallbackRegistration(enabled);
        }
    }
}
