/*
 * Mutable settings for a progress indicator; ProgressDrawable reads the thickness, color,
 * amplitude and determinate wavelength each time it draws.
 */
package progress;

import android.graphics.Color;

/** How a progress indicator looks: its track, colour and wave. */
public class IndicatorSpec {
    public int trackThickness = 4;
    public int indicatorColor = Color.BLACK;
    /** Wave height in pixels; 0 draws a straight indicator. */
    public int waveAmplitude;
    public int wavelengthDeterminate;
    public int wavelengthIndeterminate;
    /** The part of the range, as fractions, in which the indicator waves. */
    public float rangeStart;
    public float rangeEnd = 1.0f;

    /**
     * Example: waveAmplitude 6 with wavelengthDeterminate 40 gives true for determinate, but false
     * for indeterminate while wavelengthIndeterminate is 0.
     */
    public boolean isWavy(boolean determinate) {
        return waveAmplitude > 0 && (determinate ? wavelengthDeterminate : wavelengthIndeterminate) > 0;
    }
}
