/*
 * Logs a failed station configuration request under the SyncDataFragment tag with the error's text
 * and does nothing else. kind does not affect it.
 */
package listeners;

import android.util.Log;

import com.android.volley.VolleyError;

import app.network.ErrorCallback;

/**
 * Error listener of the station configuration request of the sync (kind 17). The sync goes on
 * with the configuration it has, so the error is only logged.
 */
public final class StationConfigErrorListener implements ErrorCallback {
    public final int kind;

    public StationConfigErrorListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("SyncDataFragment", "obtenerConfigFixedStation: " + error);
    }
}
