package app.accesscontrol;

import app.actions.ClickListener;
import app.model.OperationMode;

import java.util.Timer;

/**
 * Starts the three-second countdown: sound if enabled, loading dialog, click listener, then the
 * first tick.
 */
public final class PendingShowTask implements Runnable {
    public final AccessFragment owner;
    public final OperationMode entry;
    public final Integer code;
    public final String text, message;
    public final int type;

    public PendingShowTask(AccessFragment context, OperationMode entry, Integer code, String text, String message, int type) {
        this.owner = context;
        this.entry = entry;
        this.code = code;
        this.text = text;
        this.message = message;
        this.type = type;
    }

    @Override
    public final void run() {
        AccessFragment context = owner;
        if (context.stationConfig.file.accessSound) context.playSound(context.startSound);
        context.showLoadingDialog(true, false);
        context.pendingClickListener = new ClickListener(3, this);
        context.hideLoadingText(false);
        context.resetTimer = new Timer();
        ScreenTimerTask task = new ScreenTimerTask(context, 2);
        // The first tick comes after 1000 ms. ScreenTimerTask mode 2 then reschedules itself until
        // 3000 ms have passed.
        context.resetTimer.schedule(task, 1000);
    }
}
