/*
 * Screensaver view that draws 30 drifting particles and a logo with a live HH:mm:ss clock beneath
 * it. The constructor loads the drawables and builds an off-screen LinearLayout holding the logo
 * and the clock text. That layout is never added to the view tree; onDraw measures, lays out and
 * draws it by hand. onSizeChanged centres the clock, picks its alpha and creates the particles, so
 * it must run before the first draw. While the view is attached, a TimeAnimator drives a
 * ScreensaverTimeListener that receives this view; the public fields are what the two can share.
 */
package es.gartetix.pgplanning.pgtime.views.AccessControl.ScreenSaver;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import app.screensaver.Particle;
import app.screensaver.ScreensaverTimeListener;

import es.gartetix.pgplanning.pgtime.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class PGTime_screensaverAnimationView extends View {
    /**
     * Empty until onSizeChanged fills every slot; onDraw reads each element without a null check.
     */
    public final Particle[] particles = new Particle[30];
    public int frameCounter = 1;
    public final Drawable particleDrawable, logoDrawable;
    public final float particleSize, logoWidth;
    public float clockX, clockY, clockAlpha, speed, baseSpeed;
    public float logoHeight;
    public TimeAnimator animator;
    public static final Random RANDOM = new Random();
    /**
     * 24-hour time with seconds; static, so every instance shares it.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    public final LinearLayout container;
    public final ImageView logoView;
    public final TextView timeView;

    public float density;
    /**
     * This class only writes lastFrameNanos, at construction and on attach, and never reads
     * frameCounter, elapsedNanos, speed or baseSpeed. They are public, so the listener, which
     * receives this view, can reach them.
     */
    public long lastFrameNanos;
    public  long elapsedNanos;
    /**
     * Play time of the animator when the screen saver was paused, so it continues from there.
     */
    public long pausedPlayTime;

    public PGTime_screensaverAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        particleDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.particle);
        // Particle radius, which onDraw scales by each particle's scale. Example: a 30x24 px
        // drawable gives 30 / 1.5 = 20 px.
        particleSize = Math.max(particleDrawable.getIntrinsicWidth(),
                particleDrawable.getIntrinsicHeight()) / 1.5f;
        density = getResources().getDisplayMetrics().density;
        lastFrameNanos = System.nanoTime();

        logoDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.logo_particles);
        logoWidth = logoDrawable.getIntrinsicWidth() / 1f;
        logoHeight = logoDrawable.getIntrinsicHeight() / 1f;

        density = getResources().getDisplayMetrics().density;
        logoDrawable.setBounds(0, 0, Math.round(logoWidth), Math.round(logoHeight));

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        logoView = new ImageView(getContext());
        logoView.setImageDrawable(logoDrawable);
        logoView.setAdjustViewBounds(true);
        timeView = new TextView(getContext());
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.activity_vertical_clock_margin));
        timeView.setTextColor(getContext().getResources().getColor(R.color.black));
        timeView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        container.addView(logoView);
        container.addView(timeView);
        // A spec of 0 is UNSPECIFIED, so this measures the text's natural one-line height while it
        // is still empty. Adding it to logoHeight makes the centring in onSizeChanged cover both
        // logo and clock.
        timeView.measure(0, 0);
        logoHeight += timeView.getMeasuredHeight();
    }

    @Override public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        lastFrameNanos = System.nanoTime();  // Evitar un posible salto grande en la primera llamada al callback
        animator = new TimeAnimator();
        // A fresh animator is made on each attach, since detach drops the old one.
        animator.setTimeListener(new ScreensaverTimeListener(PGTime_screensaverAnimationView.this));
        animator.start();
    }

    @Override public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clearing the listener and the reference stops callbacks into a detached view and lets
        // the next attach start clean.
        if (animator != null) {
            animator.cancel();
            animator.setTimeListener(null);
            animator.removeAllListeners();
            animator = null;
        }
    }

    @Override public final void onDraw(Canvas canvas) {
        // Dibujar partículas cuyo centro está dentro de los bordes de la vista
        final int height = getHeight();
        for (Particle p : particles) {
            float size = p.scale * particleSize;
            // Culls only on the vertical axis: a particle is skipped when it lies entirely above
            // or below the view, counting its radius. Its horizontal position is not checked.
            if (p.y + size < 0 || p.y - size > height) {
                continue;
            }

            // Saving and restoring around the translate keeps each particle's offset from adding
            // onto the next particle and the clock.
            int ckpt = canvas.save();
            canvas.translate(p.x, p.y);
            int left = -Math.round(size);
            int top = -Math.round(size);
            int right = Math.round(size);
            int bottom = Math.round(size);
            // The bounds form a square of side 2*size centred on the translated origin, so (p.x,
            // p.y) is the particle's centre.
            particleDrawable.setBounds(left, top, right, bottom);
            // p.alpha is taken as a 0..1 fraction; for example, 0.5 gives 128.
            int alpha = Math.round(p.alpha * 255);
            particleDrawable.setAlpha(alpha);
            particleDrawable.draw(canvas);
            canvas.restoreToCount(ckpt);
        }

        int ckpt = canvas.save();
        canvas.translate(clockX, clockY);
        int alpha = Math.round(clockAlpha * 255);
        logoDrawable.setAlpha(alpha);
        // The same 0..255 alpha fades the logo and the clock text together.
        timeView.setTextColor(timeView.getTextColors().withAlpha(alpha));
        Date date = new Date();
        String time = TIME_FORMAT.format(date);
        timeView.setText(time);
        timeView.setAlpha(alpha);
        // The container is not in the view tree, so it is measured and laid out on every frame
        // before being drawn straight onto the canvas at the clock offset.
        container.measure(canvas.getWidth(), canvas.getHeight());
        container.layout(0, 0, canvas.getWidth(), canvas.getHeight());
        container.draw(canvas);
        canvas.restoreToCount(ckpt);
    }

    @Override public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Centres the logo-plus-clock block; logoHeight already includes the clock line.
        clockX = (w - logoWidth) / 2f;
        clockY = (h - logoHeight) / 2f;
        // Random clock opacity between 0.5 and 1.0, picked again on each size change.
        clockAlpha = (0.5f * RANDOM.nextFloat()) + 0.5f;
        // Speeds are given in density-independent units and scaled to pixels; for example, 50 at
        // density 2.0 gives 100.
        speed = baseSpeed = 50 * density;

        // Every resize replaces all particles. Each starts at 300 * density speed before
        // Particle.reset places it for the new w x h.
        for (int i = 0; i < particles.length; i++) {
            Particle p = new Particle();
            p.x = 0f;
            p.y = 0f;
            p.speed = 300 * density;
            p.reset(particleSize, w, h);
            particles[i] = p;
        }
    }
}
