/*
 * When run, starts the incidence countdown on the fragment: an optional warning sound, the busy
 * state, a continue listener built on this task, then a fresh Timer. That timer's first
 * ScreenTimerTask tick, in mode 2, fires after one second. The entry, code, text, message and type
 * given at construction are kept in public fields.
 */
package app.accesscontrol;

import listeners.ClickListener;
import app.model.OperationMode;

import java.util.Timer;

public final class PendingShowTask implements Runnable {
    public final AccessControlFragment owner;
    public final OperationMode entry;
    public final Integer code;
    public final String text, message;
    public final int type;

    public PendingShowTask(AccessControlFragment context, OperationMode entry, Integer code, String text, String message, int type) {
        this.owner = context;
        this.entry = entry;
        this.code = code;
        this.text = text;
        this.message = message;
        this.type = type;
    }

    @Override
    public final void run() {
        AccessControlFragment context = owner;
        if (context.config.file.accessSound) context.playSound(context.warningSoundId);
        context.setBusy(true, false);
        context.continueListener = new ClickListener(3, this);
        // Any earlier incidence timer is cancelled before the field is replaced, so only one
        // countdown ticks at a time.
        context.cancelIncidenceTimer(false);
        context.incidenceTimer = new Timer();
        ScreenTimerTask task = new ScreenTimerTask(context, 2);
        context.incidenceTimer.schedule(task, 1000);
    }
}
