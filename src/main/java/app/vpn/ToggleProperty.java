/*
 * Exposes a float property for animation through FloatAccessor's getValue and setValue, with kind
 * picking the target type. For a progress drawable, setting the value also updates the end
 * fraction and redraws. For wavy indicators it then eases the wave amplitude in or out, depending
 * on whether the value lies inside the spec's range.
 */
package app.vpn;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.google.android.material.button.MaterialButton;
import com.zenvilin.mobile.R;

import app.core.FloatAccessor;
import app.core.ThemeInterpolators;

import progress.IndicatorSpec;

/**
 * kind 0 reads and writes a MaterialButton's width in pixels. Any other kind drives a
 * ProgressDrawable end fraction scaled by 10000.
 */
public final class ToggleProperty extends FloatAccessor {
    public final int kind;

    public ToggleProperty(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final float getValue(Object target) {
        switch (kind) {
            case 0:
                // Width is read as an int pixel count and widened to float; setValue truncates
                // back, so 120.7 becomes 120.
                return ((MaterialButton) target).getWidth();
            default:
                // An end fraction of 0.25 reads as 2500.
                return ((progress.ProgressDrawable) target).indicator.endFraction * 10000;
        }
    }

    @Override
    public final void setValue(Object target, float value) {
        switch (kind) {
            case 0:
                ((MaterialButton) target).setWidth((int) value);
                return;
            default:
                progress.ProgressDrawable drawable = (progress.ProgressDrawable) target;
                drawable.indicator.endFraction = value / 10000.0f;
                drawable.invalidateSelf();
                // The value is truncated before the range test, so 2999.9 is tested as 2999.
                int scaled = (int) value;
                IndicatorSpec spec = drawable.spec;
                if (spec.isWavy(true)) {
                    Context context = drawable.context;
                    // The amplitude animator and both interpolators are built on first use and
                    // then reused; the animator runs 0 to 1 over 500 ms.
                    if (drawable.animator == null) {
                        LinearInterpolator interpolator = easing.Interpolators.LINEAR;
                        drawable.enterInterpolator = ThemeInterpolators.resolve(context, R.attr.motionEasingStandardInterpolator, interpolator);
                        drawable.exitInterpolator = ThemeInterpolators.resolve(context, R.attr.motionEasingEmphasizedAccelerateInterpolator, interpolator);
                        drawable.animator = new ValueAnimator();
                        drawable.animator.setDuration(500L);
                        drawable.animator.setFloatValues(0.0f, 1.0f);
                        // The animator itself gets no interpolator here; the enter or exit
                        // interpolator is stored on the drawable and picked per direction below.
                        drawable.animator.setInterpolator(null);
                        drawable.animator.addUpdateListener(new listeners.UpdateListener(2, drawable));
                    }
                    float pos = scaled;
                    // The amplitude target is 1 inside the spec range and 0 outside: with
                    // rangeStart 0.1 and rangeEnd 0.9, a value of 5000 gives 1 and 9500 gives 0.
                    float endValue = (pos >= spec.rangeStart * 10000.0f && pos <= spec.rangeEnd * 10000.0f) ? 1.0f : 0.0f;
                    // When the target changes, a running animation is cancelled first, then the
                    // animator plays forward to grow the wave or in reverse to shrink it.
                    if (endValue != drawable.amplitudeTarget) {
                        if (drawable.animator.isRunning()) drawable.animator.cancel();
                        drawable.amplitudeTarget = endValue;
                        if (endValue == 1.0f) {
                            drawable.interpolator = drawable.enterInterpolator;
                            drawable.animator.start();
                            return;
                        } else {
                            drawable.interpolator = drawable.exitInterpolator;
                            drawable.animator.reverse();
                            return;
                        }
                    }
                    // With an unchanged target and no animation running, the amplitude is set
                    // directly, so the drawn wave matches the target at once.
                    if (!drawable.animator.isRunning()) {
                        drawable.indicator.amplitudeFraction = endValue;
                        drawable.invalidateSelf();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
