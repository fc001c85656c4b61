/*
 * Wraps accessibility callbacks in one of two modes, fixed by which constructor runs. Mode 0
 * serves a DrawerLayout. It rebuilds the container's node info, with optional child filtering,
 * strips focus, and gates child events through DrawerLayout.F_2 and DrawerLayout.l. Mode 1 keeps a
 * weak map from views to per-view delegates plus a RecyclerAccessibility. Each mode 1 callback
 * looks the view up and forwards to the stored delegate, or falls back to the superclass or
 * originalDelegate. Node info and actions in mode 1 first check recyclerView.K() and whether a
 * layout manager exists.
 */
package app.drawer;

import accessibility.AccessibilityDelegateWrapper;
import accessibility.ViewSupport;

import nodeinfo.ActionCompat;
import nodeinfo.NodeInfoCompat;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import provider.NodeProviderWrapper;

import recycler.RecyclerAccessibility;
import recycler.RecyclerState;

import java.util.WeakHashMap;

public final class DrawerAccessibilityDelegate extends AccessibilityDelegateWrapper {
    /**
     * Set only by the constructors: 0 for the DrawerLayout constructor, 1 for the
     * RecyclerAccessibility one. Any value other than 0 or 1 is never produced.
     */
    public final int mode;
    /**
     * A DrawerLayout in mode 0, a WeakHashMap of view to AccessibilityDelegateWrapper in mode 1.
     * Every method casts it according to mode.
     */
    public final Object target;
    /**
     * A scratch Rect in mode 0, the RecyclerAccessibility in mode 1.
     */
    public final Object state;

    public DrawerAccessibilityDelegate(DrawerLayout drawerLayout) {
        super();
        this.mode = 0;
        this.target = drawerLayout;
        // One Rect per delegate, reused by onInitializeNodeInfo to carry bounds, so no Rect is
        // allocated per call.
        Rect rect = new Rect();
        this.state = rect;
    }

    public DrawerAccessibilityDelegate(RecyclerAccessibility recyclerDelegate) {
        super();
        this.mode = 1;
        // Weak keys let a view be garbage-collected even while a delegate is still stored for it.
        this.target = new WeakHashMap();
        this.state = recyclerDelegate;
    }

    @Override
    public final boolean dispatchPopulateEvent(View view, AccessibilityEvent accessibilityEvent) {
        int i = this.mode;
        View.AccessibilityDelegate accessibilityDelegate = this.originalDelegate;
        Object obj = this.target;
        switch (i) {
            case 0:
                boolean handled = true;
                // Type 32 is AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED. For it the method
                // returns true without calling originalDelegate, so the default population never
                // runs for that event type.
                if (accessibilityEvent.getEventType() == 32) {
                    accessibilityEvent.getText();
                    View visibleDrawer = ((DrawerLayout) obj).g();
                    if (visibleDrawer != null) {
                        int drawerGravity = ((DrawerLayout) obj).j(visibleDrawer);
                        DrawerLayout drawerLayout = (DrawerLayout) obj;
                        drawerLayout.getClass();
                        int layoutDirection = drawerLayout.getLayoutDirection();
                        WeakHashMap weakHashMap = ViewSupport.views;
                        Gravity.getAbsoluteGravity(drawerGravity, layoutDirection);
                    }
                } else {
                    // Every other event type gets the original delegate's default behaviour and
                    // result.
                    handled = accessibilityDelegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
                }
                return handled;
            default:
                // Reached for mode 1. A view with no stored delegate gets the original delegate's
                // handling.
                AccessibilityDelegateWrapper itemDelegate = (AccessibilityDelegateWrapper) ((WeakHashMap) obj).get(view);
                if (itemDelegate != null) {
                    return itemDelegate.dispatchPopulateEvent(view, accessibilityEvent);
                }
                return accessibilityDelegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
        }
    }

    @Override
    public NodeProviderWrapper getNodeProvider(View view) {
        switch (this.mode) {
            case 1:
                AccessibilityDelegateWrapper itemDelegate = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                // Mode 1 only consults the map. Mode 0 always uses the superclass provider.
                return itemDelegate != null ? itemDelegate.getNodeProvider(view) : super.getNodeProvider(view);
            default:
                return super.getNodeProvider(view);
        }
    }

    @Override
    public final void onInitializeEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 0:
                super.onInitializeEvent(view, accessibilityEvent);
                // Set after super runs so it replaces whatever class name super wrote.
                accessibilityEvent.setClassName("androidx.drawerlayout.widget.DrawerLayout");
                break;
            default:
                AccessibilityDelegateWrapper itemDelegate = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                if (itemDelegate != null) {
                    itemDelegate.onInitializeEvent(view, accessibilityEvent);
                } else {
                    super.onInitializeEvent(view, accessibilityEvent);
                }
                break;
        }
    }

    @Override
    public final void onInitializeNodeInfo(View view, NodeInfoCompat nodeInfo) {
        int i = this.mode;
        Object obj = this.state;
        View.AccessibilityDelegate accessibilityDelegate = this.originalDelegate;
        AccessibilityNodeInfo info = nodeInfo.info;
        switch (i) {
            case 0:
                // When DrawerLayout.F_2 is true the original delegate writes straight into info.
                // Otherwise only the fields copied below reach info.
                if (DrawerLayout.F_2) {
                    accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, info);
                } else {
                    // Fill a copy first, then carry over only what the drawer should expose
                    AccessibilityNodeInfo copy = AccessibilityNodeInfo.obtain(info);
                    accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, copy);
                    // The node is pinned to the real view with virtualId -1 and the view as its
                    // own source, before parent, bounds and flags are copied.
                    nodeInfo.virtualId = -1;
                    info.setSource(view);
                    WeakHashMap weakHashMap = ViewSupport.views;
                    ViewParent parentForAccessibility = view.getParentForAccessibility();
                    // The parent is set only when the accessibility parent is itself a View.
                    // Otherwise info keeps whatever parent it had.
                    if (parentForAccessibility instanceof View) {
                        info.setParent((View) parentForAccessibility);
                    }
                    // Bounds go through the shared Rect from the constructor: copy fills it, info
                    // reads it.
                    Rect rect = (Rect) obj;
                    copy.getBoundsInScreen(rect);
                    info.setBoundsInScreen(rect);
                    info.setVisibleToUser(copy.isVisibleToUser());
                    info.setPackageName(copy.getPackageName());
                    nodeInfo.setClassName(copy.getClassName());
                    info.setContentDescription(copy.getContentDescription());
                    info.setEnabled(copy.isEnabled());
                    info.setFocused(copy.isFocused());
                    info.setAccessibilityFocused(copy.isAccessibilityFocused());
                    info.setSelected(copy.isSelected());
                    nodeInfo.addActions(copy.getActions());
                    // Assumes the delegated view is a ViewGroup; any other view type throws
                    // ClassCastException here.
                    ViewGroup viewGroup = (ViewGroup) view;
                    int childCount = viewGroup.getChildCount();
                    for (int index = 0; index < childCount; index++) {
                        View childAt = viewGroup.getChildAt(index);
                        // Only children for which DrawerLayout.l returns true are added, so other
                        // children are left out of this node's child list.
                        if (DrawerLayout.l(childAt)) {
                            info.addChild(childAt);
                        }
                    }
                }
                // Runs after either branch. The drawer node always reports this class name, is
                // never focusable or focused, and loses the FOCUS and CLEAR_FOCUS actions even if
                // the original delegate added them.
                nodeInfo.setClassName("androidx.drawerlayout.widget.DrawerLayout");
                info.setFocusable(false);
                info.setFocused(false);
                info.removeAction((AccessibilityNodeInfo.AccessibilityAction) ActionCompat.FOCUS.action);
                info.removeAction((AccessibilityNodeInfo.AccessibilityAction) ActionCompat.CLEAR_FOCUS.action);
                break;
            default:
                RecyclerAccessibility recyclerAccessibility = (RecyclerAccessibility) obj;
                RecyclerView recyclerView = recyclerAccessibility.recyclerView;
                // The layout manager's U runs only when K() is false and a layout manager exists.
                // Its node info is then refined by the stored delegate or the original one.
                // Otherwise only the original delegate fills info.
                if (!recyclerView.K() && recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().U(view, nodeInfo);
                    AccessibilityDelegateWrapper itemDelegate = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                    if (itemDelegate != null) {
                        itemDelegate.onInitializeNodeInfo(view, nodeInfo);
                    } else {
                        accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, info);
                    }
                } else {
                    accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, info);
                }
                break;
        }
    }

    @Override
    public void onPopulateEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 1:
                AccessibilityDelegateWrapper itemDelegate = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                if (itemDelegate != null) {
                    itemDelegate.onPopulateEvent(view, accessibilityEvent);
                } else {
                    super.onPopulateEvent(view, accessibilityEvent);
                }
                break;
            default:
                super.onPopulateEvent(view, accessibilityEvent);
                break;
        }
    }

    @Override
    public final boolean onRequestSendEvent(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 0:
                // In mode 0 a child's event is forwarded only when F_2 is true or DrawerLayout.l
                // accepts the child. Otherwise false is returned.
                return (DrawerLayout.F_2 || DrawerLayout.l(view)) ? this.originalDelegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent) : false;
            default:
                // The lookup key here is the parent viewGroup, not the child that raised the
                // event.
                AccessibilityDelegateWrapper itemDelegate = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(viewGroup);
                if (itemDelegate != null) {
                    return itemDelegate.onRequestSendEvent(viewGroup, view, accessibilityEvent);
                }
                return this.originalDelegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
        }
    }

    @Override
    public boolean performAction(View view, int action, Bundle bundle) {
        switch (this.mode) {
            case 1:
                RecyclerAccessibility recyclerAccessibility = (RecyclerAccessibility) this.state;
                RecyclerView recyclerView = recyclerAccessibility.recyclerView;
                // Same guard as onInitializeNodeInfo: with K() true or no layout manager the
                // superclass handles the action alone.
                if (recyclerView.K() || recyclerView.getLayoutManager() == null) {
                    return super.performAction(view, action, bundle);
                }
                AccessibilityDelegateWrapper itemDelegate = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                // The stored delegate, or else super, gets the action first. A true result ends
                // the method; otherwise false is returned.
                if (itemDelegate != null) {
                    if (itemDelegate.performAction(view, action, bundle)) {
                        return true;
                    }
                } else if (super.performAction(view, action, bundle)) {
                    return true;
                }
                RecyclerState recyclerState = recyclerView.getLayoutManager().b.b;
                return false;
            default:
                return super.performAction(view, action, bundle);
        }
    }

    @Override
    public void sendEvent(View view, int eventType) {
        switch (this.mode) {
            case 1:
                // Mode 1 routes by the view's stored delegate; mode 0 always uses the superclass.
                AccessibilityDelegateWrapper itemDelegate = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                if (itemDelegate != null) {
                    itemDelegate.sendEvent(view, eventType);
                } else {
                    super.sendEvent(view, eventType);
                }
                break;
            default:
                super.sendEvent(view, eventType);
                break;
        }
    }

    @Override
    public void sendEventUnchecked(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 1:
                // Same routing as sendEvent, for an already built event.
                AccessibilityDelegateWrapper itemDelegate = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                if (itemDelegate != null) {
                    itemDelegate.sendEventUnchecked(view, accessibilityEvent);
                } else {
                    super.sendEventUnchecked(view, accessibilityEvent);
                }
                break;
            default:
                super.sendEventUnchecked(view, accessibilityEvent);
                break;
        }
    }
}
