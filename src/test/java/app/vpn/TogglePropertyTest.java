/*
 * Sets progress through ToggleProperty(1) on a ProgressDrawable and checks the wave animation it
 * drives. With no wave amplitude the value is simply stored and no animator is created. With
 * amplitude, wavelength and a 0.1–0.9 range, moving the progress inside the range animates
 * amplitudeFraction up to 1 with the enter interpolator. Moving it beyond the range animates the
 * fraction back to 0 with the exit interpolator.
 */
package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import progress.IndicatorSpec;
import progress.ProgressDrawable;

@RunWith(RobolectricTestRunner.class)
public class TogglePropertyTest {
    @Test
    public void progressWavesOnlyInsideTheRange() {
        IndicatorSpec spec = new IndicatorSpec();
        ProgressDrawable flat = new ProgressDrawable(RuntimeEnvironment.getApplication(), spec);
        ToggleProperty property = new ToggleProperty(1);
        property.setValue(flat, 5000f);
        // getValue reads back the value that was set, within 0.01.
        assertEquals(5000f, property.getValue(flat), 0.01f);
        assertNull(flat.animator);

        spec.waveAmplitude = 3;
        spec.wavelengthDeterminate = 20;
        spec.rangeStart = 0.1f;
        spec.rangeEnd = 0.9f;
        ProgressDrawable drawable = new ProgressDrawable(RuntimeEnvironment.getApplication(), spec);
        // 5000 brings the wave in, so the drawable switches to its enter interpolator.
        property.setValue(drawable, 5000f);
        assertSame(drawable.enterInterpolator, drawable.interpolator);
        // Advancing the main looper by 600 ms lets the animation run to its end value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1f, drawable.indicator.amplitudeFraction, 0.001f);

        // 9500 takes the wave out again; the animator is running with the exit interpolator until
        // the looper advances.
        property.setValue(drawable, 9500f);
        assertTrue(drawable.animator.isRunning());
        assertSame(drawable.exitInterpolator, drawable.interpolator);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0f, drawable.indicator.amplitudeFraction, 0.001f);
    }
}
