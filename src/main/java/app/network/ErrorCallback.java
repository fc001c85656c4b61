package app.network;

import com.android.volley.Response;

/**
 * Receives the failure of an ApiRequest in onErrorResponse, on the main thread: a VolleyError such
 * as NoConnectionError, TimeoutError, ServerError or ParseError.
 */
public interface ErrorCallback extends Response.ErrorListener {
}
