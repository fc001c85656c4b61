/*
 * A request finish hook that only logs. Kind 22 writes a note that the semaphore is still held,
 * and every other kind logs its number. It never releases or changes anything, so releasing stays
 * with the answer handlers.
 */
package callbacks;

import android.util.Log;

import app.network.ActionListener;

/**
 * Finish hook of a request whose answer goes on to another request. Kind 22 ends the
 * pfijo_get_plan_NFCTAG request: the validation permit is not released here, because the answer
 * either goes on to validateCodeOnline, whose own finish hook releases it, or releases it itself.
 */
public final class SharedCallback implements ActionListener {
    public final int kind;

    public SharedCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onActionFinished() {
        switch (kind) {
            case 22:
                Log.d("getPlanFromNFCTagOnline", "Petici\u00f3n finalizada, el sem\u00e1foro sigue tomado");
                return;
            default:
                Log.d("SharedCallback", "Petici\u00f3n finalizada: " + kind);
                return;
        }
    }
}
