/*
 * Drives drawer drags for one edge gravity, 3 for Gravity.LEFT or 5 for Gravity.RIGHT, on behalf
 * of the SheetSettlement held in dragHelper. dragHelper is not set by the constructor and must be
 * assigned before any drag callback uses it. Edge touches post peekRunnable after a delay, and
 * edge drags capture the drawer on the touched side. Moves turn the drawer's left coordinate into
 * an open fraction that is passed to the DrawerLayout. Releases settle the drawer fully open or
 * fully closed.
 */
package app.drawer;

import app.dispatch.TaskRunnable;
import app.location.ApduCommands;
import app.sheet.SheetSettlement;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerDragCallback extends ApduCommands {
    public SheetSettlement dragHelper;
    public final DrawerLayout drawerLayout;
    public final TaskRunnable peekRunnable;
    public final int gravity;

    public DrawerDragCallback(DrawerLayout drawerLayout, int gravity) {
        this.drawerLayout = drawerLayout;
        // Created once per callback and reposted on each edge touch; 12 is a selector passed to
        // TaskRunnable.
        this.peekRunnable = new TaskRunnable(12, this);
        this.gravity = gravity;
    }

    @Override
    public final int horizontalRange(View view) {
        // The drag range is the full view width when DrawerLayout.o accepts the view, else 0.
        if (DrawerLayout.o(view)) {
            return view.getWidth();
        }
        return 0;
    }

    @Override
    public final void onEdgeDrag(int edgeFlags, int pointerId) {
        View drawerView;
        DrawerLayout drawerLayout = this.drawerLayout;
        // Bit 1 of edgeFlags selects the gravity-3 drawer; any other flags select the gravity-5
        // one.
        if ((edgeFlags & 1) == 1) {
            drawerView = drawerLayout.f(3);
        } else {
            drawerView = drawerLayout.f(5);
        }
        // Nothing is captured when that drawer is absent or i(drawerView) is non-zero.
        if (drawerView == null || drawerLayout.i(drawerView) != 0) {
            return;
        }
        this.dragHelper.captureChild(drawerView, pointerId);
    }

    @Override
    public final void onEdgeTouch() {
        // Delayed 160 ms rather than run at once, so the runnable fires only after the touch has
        // stayed for that time.
        this.drawerLayout.postDelayed(this.peekRunnable, 160L);
    }

    @Override
    public final void onCaptured(View view, int pointerId) {
        View otherDrawer;
        ((DrawerLayoutParams) view.getLayoutParams()).peeking = false;
        if (this.gravity == 3) {
            otherDrawer = this.drawerLayout.f(5);
        } else {
            otherDrawer = this.drawerLayout.f(3);
        }
        if (otherDrawer != null) {
            this.drawerLayout.c(otherDrawer, true);
        }
    }

    @Override
    public final void onDragStateChanged(int dragState) {
        View capturedView = this.dragHelper.capturedView;
        DrawerLayout drawerLayout = this.drawerLayout;
        drawerLayout.w(capturedView, dragState);
    }

    @Override
    public final void onPositionChanged(View view, int left, int top) {
        float offset;
        int width = view.getWidth();
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout.b(view, 3)) {
            // Gravity-3 drawer: width 300 at left -150 gives (-150+300)/300 = 0.5. For gravity 5,
            // parent 1080 and left 930 give (1080-930)/300 = 0.5.
            offset = (float) (left + width) / width;
        } else {
            offset = (float) (drawerLayout.getWidth() - left) / width;
        }
        drawerLayout.t(view, offset);
        // Fully closed (offset 0) hides the drawer as INVISIBLE (4); any other offset shows it as
        // VISIBLE (0).
        if (offset == 0.0f) {
            view.setVisibility(4);
        } else {
            view.setVisibility(0);
        }
        drawerLayout.invalidate();
    }

    @Override
    public final void onReleased(View view, float xVelocity, float yVelocity) {
        int parentWidth;
        int[] drawerAttrs = DrawerLayout.D;
        float offset = ((DrawerLayoutParams) view.getLayoutParams()).offset;
        int left = view.getWidth();
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout.b(view, 3)) {
            // Gravity 3 settles open at 0 on a rightward fling, or with no velocity when more than
            // half open; otherwise closed at -width.
            if (!(xVelocity > 0.0f) && (xVelocity != 0.0f || !(offset > 0.5f))) {
                left = -left;
            } else {
                left = 0;
            }
        } else {
            parentWidth = drawerLayout.getWidth();
            // Gravity 5 settles open at parentWidth - width on a leftward fling, or with no
            // velocity past half; otherwise closed at parentWidth.
            if (!(xVelocity < 0.0f) && (xVelocity != 0.0f || !(offset > 0.5f))) {
                left = parentWidth;
            } else {
                left = parentWidth - left;
            }
        }
        this.dragHelper.settleAt(left, view.getTop());
        drawerLayout.invalidate();
    }

    @Override
    public final boolean tryCapture(View view, int pointerId) {
        if (DrawerLayout.o(view) && this.drawerLayout.b(view, this.gravity)) {
            // Capture needs o(view), a match with this callback's gravity, and i(view) == 0.
            return this.drawerLayout.i(view) == 0;
        }
        return false;
    }

    @Override
    public final int clampHorizontal(View view, int left) {
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout.b(view, 3)) {
            // Gravity 3 keeps left within [-width, 0]: width 300 and left -400 give -300.
            return Math.max(-view.getWidth(), Math.min(left, 0));
        }
        int width = drawerLayout.getWidth();
        // Gravity 5 keeps left within [parentWidth - width, parentWidth].
        return Math.max(width - view.getWidth(), Math.min(left, width));
    }

    @Override
    public final int clampVertical(View view, int top) {
        // Returns the current top, so drags move the drawer horizontally only.
        return view.getTop();
    }
}
