/*
 * Receives a loader's result status and object, or a compressed-asset notice.
 */
package app.resources;

public interface LoaderCallback {

    void onResult(int status, Object result);
    void onCompressed();
}
