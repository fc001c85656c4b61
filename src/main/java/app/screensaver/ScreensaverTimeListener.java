/*
 * Drives the screen saver's particles from a TimeAnimator. On each frame it measures the real
 * elapsed time with System.nanoTime and stores it and the frame time on the view. It then moves
 * every particle up, respawns those that are fully past the top, counts the frame and asks for a
 * redraw.
 */
package app.screensaver;

import android.animation.TimeAnimator;

import es.gartetix.pgplanning.pgtime.views.AccessControl.ScreenSaver.PGTime_screensaverAnimationView;

/**
 * Moves the screen saver's particles up on every animation frame, by their speed times the time
 * since the last frame, and brings back at the bottom those that left at the top.
 */
public final class ScreensaverTimeListener implements TimeAnimator.TimeListener {
    public final PGTime_screensaverAnimationView view;

    public ScreensaverTimeListener(PGTime_screensaverAnimationView view) {
        this.view = view;
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        PGTime_screensaverAnimationView view = this.view;
        // The animator's deltaTime is ignored and the gap is taken from the view's lastFrameNanos.
        // That field should hold a recent nanoTime before the first frame. If it is 0, the first
        // gap becomes the whole nanoTime value.
        long now = System.nanoTime();
        view.elapsedNanos = now - view.lastFrameNanos;
        view.lastFrameNanos = now;
        // For example, 16,000,000 ns gives 0.016 s.
        float seconds = view.elapsedNanos / 1000000000f;
        // speed / baseSpeed is 1 unless the speed was changed; bigger particles move faster.
        float factor = view.baseSpeed > 0 ? view.speed / view.baseSpeed : 1f;
        int width = view.getWidth();
        int height = view.getHeight();
        for (Particle p : view.particles) {
            if (p == null) {
                continue;
            }
            // Speed 100 px/s, scale 0.5, factor 1 and 0.016 s move the particle up 0.8 px.
            p.y -= p.speed * p.scale * factor * seconds;
            // Reset happens only when y plus the scaled size is below 0, so the particle has fully
            // left through the top edge.
            if (p.y + p.scale * view.particleSize < 0) {
                p.reset(view.particleSize, width, height);
            }
        }
        view.frameCounter++;
        // invalidate schedules a redraw that shows the updated positions.
        view.invalidate();
    }
}
