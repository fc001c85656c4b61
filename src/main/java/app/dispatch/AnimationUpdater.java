/*
 * Receives each frame of a ValueAnimator and, depending on the integer kind fixed at construction,
 * pushes the current float value into one of three targets: a text input layout, a pair of fading
 * views, or a bottom sheet's shape drawable. The target is stored untyped and cast on every frame,
 * so the caller must pair each kind with the matching target type.
 */
package app.dispatch;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import app.fade.FadeHolder;
import app.shape.MaterialShape;
import app.shape.ShapeState;

/**
 * {@link ValueAnimator.AnimatorUpdateListener} that dispatches on {@code kind}.
 */
public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

  /**
   * Only kinds 0 and 1 are named; every other value falls to the default branch, which expects a
   * BottomSheetBehavior target.
   */
  private static final int ANIM_COLLAPSING_TIL    = 0;
  private static final int ANIM_CROSSFADE         = 1;

  public final int    kind;
  public final Object target;

  public AnimationUpdater(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  // ── ValueAnimator.AnimatorUpdateListener ──────────────────────────────────

  @Override
  public final void onAnimationUpdate(ValueAnimator animator) {
    // Each branch unboxes the animated value as a float, so the animator must produce Float
    // values; any other type throws ClassCastException.
    float f;
    switch (kind) {
      // ── Forward the animated fraction to the text input layout ───────────
      case ANIM_COLLAPSING_TIL:
        f = (float) animator.getAnimatedValue();
        ((TextInputLayout) target).v0.k(f);
        return;

      // ── Apply the animated alpha ──────────────────────────────────────────
      case ANIM_CROSSFADE:
        f = (float) animator.getAnimatedValue();
        // Maps the 0..1 fraction to a 0..255 alpha by truncation, so 0.5 gives 127 and 1.0 gives
        // 255.
        int alpha = (int) (f * 255f);
        FadeHolder h = (FadeHolder) target;
        h.primaryView.setAlpha(alpha);
        h.secondaryView.setAlpha(alpha);
        // Both child views get the same alpha, and the container is then invalidated so the change
        // is redrawn.
        h.containerView.invalidate();
        return;

      // ── Update the sheet background's progress ────────────────────────────
      default: {
        f = (float) animator.getAnimatedValue();
        MaterialShape shapeDrawable = ((BottomSheetBehavior) target).i;
        // Skips the write when the drawable is absent or already holds this progress, so repeated
        // equal frames cause no invalidation.
        if (shapeDrawable != null && shapeDrawable.state.progress != f) {
          ShapeState fs = shapeDrawable.state;
          fs.progress = f;
          // Flags the drawable as changed before requesting a redraw with the new progress.
          shapeDrawable.dirty = true;
          shapeDrawable.invalidateSelf();
        }
      }
    }
  }
}
