/*
 * Holds the mutable state of one screen-saver particle and respawns it below the view with a fresh
 * random size, opacity and column. The frame listener moves it and calls reset once it has left
 * through the top.
 */
package app.screensaver;

import java.util.Random;

/**
 * One drifting particle of the screen saver: position, size factor, opacity and upward speed in
 * pixels per second.
 */
public final class Particle {
    public static final Random RANDOM = new Random();
    public float x;
    public float y;
    public float scale;
    public float alpha;
    public float speed;

    /**
     * Places the particle at a random column below the bottom edge (up to one screen lower, so the
     * particles enter one by one) with a random size and opacity.
     */
    public void reset(float size, int width, int height) {
        // scale falls in [0.3, 1.0) and alpha in [0.2, 1.0).
        scale = 0.3f + RANDOM.nextFloat() * 0.7f;
        alpha = 0.2f + RANDOM.nextFloat() * 0.8f;
        x = RANDOM.nextFloat() * width;
        // y lies between height + size*scale and twice the height plus that. For example, height
        // 1000, size 40 and scale 0.5 give 1020 to 2020. speed is left as it was.
        y = height + size * scale + RANDOM.nextFloat() * height;
    }
}
