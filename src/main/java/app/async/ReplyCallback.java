/*
 * Delivers an i_2 font result. Kind 0 forwards it to the target's D, and any other kind passes it
 * to every callback queued in FontLoader.pendingRequests under the target key.
 */
package app.async;

import java.util.ArrayList;

public final class ReplyCallback implements J.a_2 {
    public final int kind;
    public final Object target;

    public ReplyCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(final Object value) {
        switch(this.kind) {
            case 0:
                i_2 fontResult;
                fontResult = (i_2) value;

                // A null result is passed on as code -3.
                if (fontResult == null) {
                    fontResult = new i_2(-3);
                }
                ((B.j_2) this.target).D((fontResult));
                break;
            default:
                final ArrayList callbacks;
                i_2 result = (i_2) value;
                // The list is read and removed under the lock, so each queue is delivered at most
                // once, and the callbacks run after the lock is released. If nothing is queued,
                // nothing runs.
                synchronized (FontLoader.lock) {
                    o.k_2 hashMap = FontLoader.pendingRequests;
                    callbacks = (ArrayList) hashMap.getOrDefault((String) this.target, null);
                    if (callbacks == null) {
                        return;
                    }
                    hashMap.remove((String) this.target);
                }

                for (int index = 0; index < callbacks.size(); ++index) {
                    ((J.a_2) callbacks.get(index)).accept(result);
                }
                break;
        }
    }
}
