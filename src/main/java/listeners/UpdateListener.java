/*
 * On each animation frame, sets a ProgressDrawable's amplitude fraction from the animation's
 * progress and makes the drawable redraw.
 */
package listeners;

import android.animation.ValueAnimator;

import progress.ProgressDrawable;

/**
 * Animator update listener of kind 2, the only kind: it eases a ProgressDrawable's wave amplitude
 * with the drawable's current interpolator and redraws it.
 */
public final class UpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public UpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // kind is not read here; target must be a ProgressDrawable or this cast throws.
        ProgressDrawable drawable = (ProgressDrawable) target;
        // The interpolator is read on every frame, so switching the drawable between its enter and
        // exit easings takes effect on the next update.
        drawable.indicator.amplitudeFraction = drawable.interpolator.getInterpolation(animation.getAnimatedFraction());
        drawable.invalidateSelf();
    }
}
