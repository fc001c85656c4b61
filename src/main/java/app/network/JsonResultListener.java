package app.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Receives the JSON answer of an ApiRequest in onResponse, on the main thread.
 */
public interface JsonResultListener extends Response.Listener<JSONObject> {
}
