/*
 * Resolves an interpolator through a theme attribute and loads it, or returns the given fallback.
 */
package app.core;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;

/** Interpolators that the theme names through attributes. */
public final class ThemeInterpolators {
    private ThemeInterpolators() {}

    /** The interpolator resource the theme's attr points at, or fallback when the theme sets none. */
    public static TimeInterpolator resolve(Context context, int attr, TimeInterpolator fallback) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, attribute references are followed to the final value; a value
        // that is not a resource leaves resourceId 0, which also takes the fallback.
        if (!context.getTheme().resolveAttribute(attr, value, true) || value.resourceId == 0) {
            return fallback;
        }
        return AnimationUtils.loadInterpolator(context, value.resourceId);
    }
}
