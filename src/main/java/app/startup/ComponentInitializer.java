/*
 * Runs startup initializers listed in a Bundle, creating each one by reflection and running its
 * dependencies before it. Results are cached per class in results, so a class already there is
 * never created again, while a per-run in-progress set catches dependency cycles. A single shared
 * instance is created lazily and keeps the application context.
 */
package app.startup;

import app.location.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.fragment.app.q_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ComponentInitializer {
    public static final Object lock = new Object();
    /**
     * volatile so the double-checked null test in getInstance sees a fully constructed instance
     * from another thread.
     */
    public static volatile ComponentInitializer instance;
    public final Context appContext;
    public final HashSet discovered;
    public final HashMap results;

    public ComponentInitializer(Context context) {
        // Holds the application context rather than the caller's, so the shared instance does not
        // keep an activity alive.
        this.appContext = context.getApplicationContext();
        this.discovered = new HashSet();
        this.results = new HashMap();
    }

    /**
     * Once the instance exists, later calls ignore their context argument.
     */
    public static ComponentInitializer getInstance(Context context) {
        if (instance == null) {
            Object object = lock;
            synchronized (object) {
                if (instance == null) {
                    instance = new ComponentInitializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * hashSet holds the classes being initialized on the current call chain. synchronized is
     * reentrant, so the recursive calls for dependencies do not block.
     */
    public final synchronized Object initializeComponent(Class type, HashSet hashSet) {
        Object obj;
        HashMap hashMap = this.results;
        if (AppUtils.isTraceEnabled()) {
            Trace.beginSection(type.getSimpleName());
        }
        try {
            // A class met again while still in progress means a cycle. If A depends on B and B on
            // A, initializing A adds A, recursing into B adds B, and B's dependency A is caught
            // here; the caller's catch then wraps this exception in q_2.
            if (hashSet.contains(type)) {
                throw new IllegalStateException("Cannot initialize " + type.getName() + ". Cycle detected.");
            }
            // A cached result returns before any instance is built.
            if (hashMap.containsKey(type)) {
                return hashMap.get(type);
            }
            hashSet.add(type);
            try {
                // Each class needs a no-argument constructor; reflection failures are wrapped in
                // q_2 below.
                Initializer initializer = (Initializer) type.getDeclaredConstructor(null).newInstance(null);
                List dependencies = initializer.dependencies();
                if (!dependencies.isEmpty()) {
                    Iterator iterator = dependencies.iterator();
                    while (iterator.hasNext()) {
                        Class cls = (Class) iterator.next();
                        if (!hashMap.containsKey(cls)) {
                            // Dependencies are initialized depth first before this class's create
                            // runs. Their results go into the cache and are not passed to create.
                            initializeComponent(cls, hashSet);
                        }
                    }
                }
                Object objCreate = initializer.create(this.appContext);
                // The class leaves the in-progress set only after create returns, and is then
                // cached.
                hashSet.remove(type);
                hashMap.put(type, objCreate);
                return objCreate;
            } catch (Throwable th) {
                throw new q_2(th);
            }
        } finally {
            Trace.endSection();
        }
    }

    public final void discoverComponents(Bundle bundle) {
        String string = this.appContext.getString(2131820831);
        // A null bundle initializes nothing.
        if (bundle != null) {
            try {
                HashSet hashSet = new HashSet();
                Iterator<String> it = bundle.keySet().iterator();
                // Entries whose value equals the marker string name initializer classes
                while (it.hasNext()) {
                    String key = it.next();
                    if (string.equals(bundle.getString(key, null))) {
                        Class clsForName = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clsForName)) {
                            this.discovered.add(clsForName);
                        }
                    }
                }
                // Every discovered class, including any found in earlier calls, is initialized
                // with one shared in-progress set; classes already cached return at once.
                Iterator it2 = this.discovered.iterator();
                while (it2.hasNext()) {
                    initializeComponent((Class) it2.next(), hashSet);
                }
            } catch (ClassNotFoundException e) {
                // A key naming a class that cannot be loaded stops discovery, and the error is
                // wrapped in q_2.
                throw new q_2(e);
            }
        }
    }
}
