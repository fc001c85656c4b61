/*
 * Sends one Volley POST and routes its outcome back to the caller. execute(Context) builds and
 * starts a private queue, while execute(RequestQueue) uses the caller's queue. Either way
 * startListener fires first, and then the inner PostRequest is enqueued. PostRequest sends a JSON
 * body when one was given and form params otherwise, and it turns the answer bytes into a
 * JSONObject or a ParseError. Each delivery, whether a success to listener or a failure to the
 * ErrorCallback, is followed by finished(). finished() calls finishListener and stops the private
 * queue. Both listener fields must be set before execute to take effect.
 */
package app.network;

import android.content.Context;

import app.requests.QueueBuilder;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A POST to the web API that sends form fields or a JSON body and hands the answer, parsed to a
 * JSONObject, to its listener. startListener runs when the request is sent; finishListener runs
 * after the answer or the error, always. position and total number the request in a chain.
 * Built by ApduCommands.postRequest.
 */
public final class ApiRequest {

    /**
     * Adding this to a queue directly skips startListener, but deliverResponse and deliverError
     * still run finished().
     */
    public final Request<JSONObject> request;
    public ProgressCallback startListener;
    public ActionListener finishListener;
    public int position;
    public int total;

    /**
     * Receives successful answers only; failures go to the ErrorCallback passed on to PostRequest.
     */
    private final JsonResultListener listener;
    // The queue that execute(Context) made for this request alone; stopped once it has finished.
    private RequestQueue ownQueue;

    public ApiRequest(String url, Map<String, String> params, JSONObject body,
            JsonResultListener listener, ErrorCallback errorListener) {
        this.listener = listener;
        // PostRequest is an inner class, so its delivery methods reach this object's listener and
        // its finished().
        this.request = new PostRequest(url, params, body, errorListener);
        // The answers of the web API must never come from a cache.
        this.request.setShouldCache(false);
    }

    /**
     * Sends the request on a queue of its own.
     */
    public void execute(Context context) {
        // ownQueue being non-null is the only thing that tells finished() to stop a queue;
        // execute(RequestQueue) alone leaves it null, so a caller's queue keeps running.
        ownQueue = QueueBuilder.createQueue(context, new HurlStack());
        // The queue is started before the add so that its dispatchers pick the request up.
        ownQueue.start();
        execute(ownQueue);
    }

    /**
     * Sends the request on a started queue.
     */
    public void execute(RequestQueue queue) {
        // Runs before queue.add, so the start callback always comes before any answer or error for
        // this request.
        if (startListener != null) {
            startListener.onActionStarted();
        }
        queue.add(request);
    }

    private void finished() {
        // The finally block stops the private queue even when finishListener throws.
        try {
            if (finishListener != null) {
                finishListener.onActionFinished();
            }
        } finally {
            if (ownQueue != null) {
                ownQueue.stop();
                ownQueue = null;
            }
        }
    }

    private final class PostRequest extends Request<JSONObject> {

        private final Map<String, String> params;
        private final JSONObject body;

        PostRequest(String url, Map<String, String> params, JSONObject body, ErrorCallback errorListener) {
            super(Method.POST, url, errorListener);
            this.params = params;
            this.body = body;
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        public String getBodyContentType() {
            // With a body the JSON content type applies; without one the default form encoding of
            // getParams is used.
            return body != null ? "application/json; charset=utf-8" : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // When body is set, params are not encoded at all; only a null body lets the
            // superclass encode params as form fields.
            return body != null ? body.toString().getBytes(StandardCharsets.UTF_8) : super.getBody();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header and falls back to utf-8; e.g.
                // "text/plain; charset=ISO-8859-1" decodes as Latin-1.
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                // new JSONObject needs an object; an empty answer or a JSON array throws
                // JSONException and becomes a ParseError below.
                return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                // This error travels through deliverError, so finished() still runs for unparsable
                // answers.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            try {
                // Even if onResponse throws, finished() runs before the exception propagates.
                listener.onResponse(response);
            } finally {
                finished();
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            try {
                // The superclass passes the error to the ErrorCallback given to the constructor.
                super.deliverError(error);
            } finally {
                finished();
            }
        }
    }
}
