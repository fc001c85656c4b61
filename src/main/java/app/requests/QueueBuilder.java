/*
 * Builds a Volley request queue from a disk cache and a BasicNetwork that wraps the stack the
 * caller passes. Each call makes a new queue that is not started.
 */
package app.requests;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * Makes the request queues of the app. Unlike Volley.newRequestQueue it refers to no Apache HTTP
 * class, which newer Android versions no longer provide.
 */
public final class QueueBuilder {

    private QueueBuilder() {
    }

    /**
     * A queue that sends its requests through stack and caches in the app's cache directory; the
     * caller starts it.
     */
    public static RequestQueue createQueue(Context context, BaseHttpStack stack) {
        // Every queue made here uses the same volley folder, so two live queues share one on-disk
        // cache.
        File cacheDir = new File(context.getCacheDir(), "volley");
        return new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack));
    }
}
