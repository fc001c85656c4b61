/*
 * Picks a ViewUtilsImpl once when the class loads, using the API 29 variant on SDK 29 or later,
 * and routes each view call through it. It also builds Country descriptors named translationAlpha
 * and clipBounds.
 */
package transition;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

/**
 * Utility methods for manipulating properties on {@link View}s.
 */
public abstract class ViewUtils {

    public static ViewUtilsImpl impl;

    public static final Country TRANSLATION_ALPHA;

    static {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 29) {
            impl = new ViewUtilsApi29Impl();
        } else {
            impl = new ViewUtilsImpl();
        }
        TRANSLATION_ALPHA = new Country(Float.class, "translationAlpha", 5);
        // This instance is not stored anywhere; only its constructor runs.
        new Country(Rect.class, "clipBounds", 6);
    }


    public static void setLeftTopRightBottom(final View v, int l, int t, int r, int b) {
        impl.setLeftTopRightBottom(v, l, t, r, b);
    }

    public static void setTransitionVisibility(View view, int visibility) {
        impl.setTransitionVisibility(view, visibility);
    }

}
