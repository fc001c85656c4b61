/*
 * Shows any Volley error of MainActivity's own requests as a message. AppUtils builds the text
 * from the error, and it is shown under the MainActivity tag. kind is stored but does not change
 * the handling.
 */
package listeners;

import com.android.volley.VolleyError;

import app.location.AppUtils;
import app.network.ErrorCallback;

import es.gartetix.pgplanning.pgtime.MainActivity;

/**
 * Error listener of the requests MainActivity sends itself (kind 8: linkNFCtag): shows what went
 * wrong.
 */
public final class RequestErrorListener implements ErrorCallback {
    public final int kind;
    public final MainActivity activity;

    public RequestErrorListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        String message = AppUtils.getErrorMessage(error, activity);
        AppUtils.showMessage(activity, activity.getSupportFragmentManager(), "MainActivity", message);
    }
}
