/*
 * Handles accessibility requests for the virtual views of an ExploreHost: it runs actions, copies
 * node info and reports focus. Focus state lives in the host's accessibilityFocusedId and
 * inputFocusedId, where Integer.MIN_VALUE means no view holds it. Each focus change writes those
 * fields, invalidates the host view so it redraws, and then sends the matching event. Clicks go to
 * the Chip of the host, which must be a ChipView.
 */
package app.sheet;

import K.Q_2;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import app.accessibility.NodeInfoCompat;
import app.chip.ChipView;
import app.provider.NodeProvider;

import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

/**
 * Node provider that performs accessibility actions and focus lookups
 * for the virtual views of its host.
 */
public final class ChipAccessibilityHelper extends NodeProvider {
    public final ExploreHost host;

    public ChipAccessibilityHelper(ExploreHost host) {
        super(5);
        this.host = host;
    }

    // Performs actions on the virtual view
    @Override
    public final boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // Id -1 is the host view itself. For a virtual view, action 1 (focus) falls through to the
        // input focus request at the end.
        if (virtualViewId != -1) {

            if (action != 1) {
                if (action == 2) {
                    return host.clearFocusForVirtualView(virtualViewId);
                }

                if (action != 64) {
                    if (action == 128) {
                        // Action 128 clears accessibility focus only from the view that holds it;
                        // any other id returns false and changes nothing.
                        if (host.accessibilityFocusedId != virtualViewId) {
                            return false;
                        }
                        int previousFocusedId = Integer.MIN_VALUE;
                        host.accessibilityFocusedId = previousFocusedId;
                        host.view.invalidate();
                        // 65536 is the event type for cleared accessibility focus.
                        host.sendEventForVirtualView(virtualViewId, 65536);
                        return true;
                    }

                    // Only action 16 (click) is handled past this point; the cast throws
                    // ClassCastException for a host that is not a ChipView.
                    Chip chip = ((ChipView) host).chip;

                    if (action == 16) {

                        if (virtualViewId == 0) {
                            return chip.performClick();
                        }

                        // Id 1 plays the click sound and calls the chip's h listener itself, so
                        // the result is true only when h is set.
                        if (virtualViewId == 1) {
                            chip.playSoundEffect(0);
                            boolean handled = false;
                            View.OnClickListener listener = chip.h;
                            if (listener != null) {
                                listener.onClick(chip);
                                handled = true;
                            }

                            if (chip.s) {
                                chip.r.q(1, 1);
                            }

                            return handled;
                        }

                        return false;
                    }

                    return false;
                }

                // Action 64 moves accessibility focus, only while accessibility and touch
                // exploration are both on. Example: with view 0 focused, a request for 1 sends
                // 65536 for 0, then 32768 for 1, and returns true; a second request for 1 returns
                // false.
                AccessibilityManager accessibilityManager = host.accessibilityManager;
                if (accessibilityManager.isEnabled()) {
                    if (accessibilityManager.isTouchExplorationEnabled()) {
                        int currentFocusedId = host.accessibilityFocusedId;
                        if (currentFocusedId != virtualViewId) {
                            if (currentFocusedId != Integer.MIN_VALUE) {
                                int previousFocusedId = Integer.MIN_VALUE;
                                host.accessibilityFocusedId = previousFocusedId;
                                host.view.invalidate();
                                host.sendEventForVirtualView(currentFocusedId, 65536);
                            }

                            host.accessibilityFocusedId = virtualViewId;
                            host.view.invalidate();
                            host.sendEventForVirtualView(virtualViewId, 32768);
                            return true;
                        }

                        return false;
                    }

                    return false;
                }

                return false;
            }

            return host.requestFocusForVirtualView(virtualViewId);
        }

        // "Normal" View action
        View view = host.view;
        WeakHashMap tags = Q_2.a;
        return view.performAccessibilityAction(action, arguments);
    }

    // Returns a copy of the node info for the given virtual view
    @Override
    public final NodeInfoCompat createNodeInfo(int virtualViewId) {
        // obtain copies the host's node info, so callers can change the copy without touching the
        // host's own node.
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(host.getVirtualViewNode(virtualViewId).info);
        return new NodeInfoCompat(info);
    }

    @Override
    public final NodeInfoCompat findFocus(int focus) {
        // Focus type 2 reads accessibility focus and any other value reads input focus; when no
        // view is focused the result is null.
        int focusedId = focus == 2 ? host.accessibilityFocusedId : host.inputFocusedId;
        if (focusedId == Integer.MIN_VALUE) {
            return null;
        }

        return createNodeInfo(focusedId);
    }
}
