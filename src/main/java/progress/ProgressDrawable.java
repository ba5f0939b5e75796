/*
 * Draws a progress line through the vertical center of the bounds as a stroked path, with one
 * point per pixel of length. Each point is displaced by a sine whose height is the spec's
 * amplitude scaled by indicator.amplitudeFraction. UpdateListener changes that fraction from an
 * animation and invalidates, so the wave grows or flattens between redraws, while endFraction sets
 * how far the line reaches.
 */
package progress;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A determinate progress indicator: a line from the start to endFraction, waving while in range. */
public class ProgressDrawable extends Drawable {
    /** The part of the track the indicator covers and how much of its wave shows, 0 to 1. */
    public static final class Indicator {
        public float endFraction;
        public float amplitudeFraction;
    }

    public final Context context;
    public final IndicatorSpec spec;
    public final Indicator indicator = new Indicator();
    /** Runs the amplitude from 0 to 1 (entering the range) or back (leaving it). */
    public ValueAnimator animator;
    public TimeInterpolator enterInterpolator;
    public TimeInterpolator exitInterpolator;
    /** The easing of the amplitude animation now running: enterInterpolator or exitInterpolator. */
    public TimeInterpolator interpolator;
    /** The amplitude fraction the last animation ran to. */
    public float amplitudeTarget;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int alpha = 255;

    public ProgressDrawable(Context context, IndicatorSpec spec) {
        this.context = context;
        this.spec = spec;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float centerY = bounds.exactCenterY();
        // Example: bounds 200 wide with endFraction 0.5 give a length of 100, so the loop adds 100
        // segments.
        float length = bounds.width() * indicator.endFraction;
        // Only the determinate wavelength counts: if the spec is not wavy for determinate, the
        // line is flat whatever amplitudeFraction holds.
        float amplitude = spec.isWavy(true) ? spec.waveAmplitude * indicator.amplitudeFraction : 0.0f;
        // One Path is reused across draws; rewind clears the previous points.
        path.rewind();
        path.moveTo(bounds.left, centerY);
        // x starts at 1 because moveTo already placed x 0; a length below 1 leaves the path with
        // no segments.
        for (float x = 1.0f; x <= length; x++) {
            // Example: wavelengthDeterminate 40 gives phase pi/2 at x 10, so that point sits a
            // full amplitude below center, since y grows downward. The phase is ignored when
            // amplitude is 0.
            double phase = 2.0 * Math.PI * x / spec.wavelengthDeterminate;
            path.lineTo(bounds.left + x, centerY + (amplitude == 0.0f ? 0.0f : amplitude * (float) Math.sin(phase)));
        }
        paint.setStrokeWidth(spec.trackThickness);
        paint.setColor(spec.indicatorColor);
        // The drawable's alpha scales the color's own alpha: a color alpha of 255 with
        // setAlpha(128) paints at 128, and a color alpha of 128 with 128 paints at 64.
        paint.setAlpha(Color.alpha(spec.indicatorColor) * alpha / 255);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the alpha or color.
        return PixelFormat.TRANSLUCENT;
    }
}
