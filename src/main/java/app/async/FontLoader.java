/*
 * Resolves a Typeface for a string key. A hit in the 16-entry typefaceCache returns at once.
 * Otherwise e_2.a yields a status-plus-array DialogBuilder, whose codes are reduced to one result,
 * and a typeface that gets created is cached under the key. Each result is wrapped in i_2, holding
 * either the typeface or an int code. ReplyCallback shares lock and pendingRequests to hand one
 * result to every callback queued under a key.
 */
package app.async;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FontLoader{
    public static final ThreadPoolExecutor executor;
    public static final Object lock;
    public final static o.f typefaceCache;
    public static final o.k_2 pendingRequests;

    static {
        typefaceCache = new o.f(16);
        final n_2 fontThreadFactory = new n_2();
        final LinkedBlockingDeque workQueue = new LinkedBlockingDeque();
        // With core size 0, max size 1 and an unbounded queue, tasks run one at a time on a single
        // thread, which ends after 10 s without work.
        final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, 1, 10000L, TimeUnit.MILLISECONDS, workQueue, fontThreadFactory);
        threadPool.allowCoreThreadTimeOut(true);
        executor = threadPool;
        lock = new Object();
        pendingRequests = new o.k_2();
    }

    public static i_2 loadFont(final String s, final Context context, final f fontRequest, final int n) {
        final o.f typefaceCache = FontLoader.typefaceCache;
        final Typeface typeface = (Typeface) typefaceCache.a(s);
        if (typeface != null) {
            return new i_2(typeface);
        }

        DialogBuilder familyResult = null;
        try {
            familyResult = e_2.a(context, fontRequest);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException from e_2.a is reported as code -1.
            return (new i_2(-1));
        }

        int resultCode;

        // Status 1 maps to -2, any other nonzero status maps to -3, and a null or empty array
        // under status 0 maps to 1.
        final int status = familyResult.themeResId;
        if (status == 0) {
            final l_2[] fontInfo = (l_2[]) familyResult.builder;
            if (fontInfo == null || fontInfo.length == 0) {
                resultCode = 1;
            } else {
                resultCode = 0;
                int fontResultCode = 0;
                // The first font whose e is nonzero decides the result: a positive e is returned
                // as is and a negative one becomes -3. For example, e values 0, 4, -1 give 4,
                // while 0, -2 give -3, and all zeros go on to creation.
                for (l_2 font : fontInfo) {
                    fontResultCode = font.e;
                    if (fontResultCode != 0) {
                        if (fontResultCode >= 0) {
                            resultCode = fontResultCode;
                            break;
                        } else {
                            resultCode = -3;
                        }
                        break;
                    }
                }
            }
        } else if (status != 1) {
            resultCode = -3;
        } else {
            resultCode = -2;
        }

        if (resultCode != 0) {
            return (new i_2(resultCode));
        }

        final Typeface created = C.g_2.a.y(context, (l_2[]) familyResult.builder, n);
        // A null typeface is reported as -3 and nothing is cached.
        if (created != null) {
            typefaceCache.b(s, created);
            return (new i_2(created));
        }

        return (new i_2(-3));
    }

}
