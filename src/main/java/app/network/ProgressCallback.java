/*
 * Declares the hook ApiRequest.execute calls just before adding its request to a queue.
 */
package app.network;

/**
 * Start callback of an ApiRequest: called when the request is sent.
 */
public interface ProgressCallback {
    void onActionStarted();
}
