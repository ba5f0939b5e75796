/*
 * Converts ARGB colours to CAM16 and back under the default viewing conditions, and checks that
 * black, white, the primaries, a purple and grey come back exactly. It also checks pure blue's
 * hue, chroma and J against reference values within 0.01.
 */
package color;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Cam16ColorTest {
    @Test
    public void roundTripsAndMatchesKnownCam16() {
        for (int argb : new int[] {0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF6750A4, 0xFF808080}) {
            // The ints must match exactly, so the round trip may not drift by even one step in any
            // channel.
            assertEquals(argb, Cam16Color.fromInt(argb).toInt(ViewingConditions.DEFAULT));
        }
        Cam16Color blue = Cam16Color.fromInt(0xFF0000FF);
        assertEquals(282.788, blue.hue, 0.01);
        assertEquals(87.231, blue.chroma, 0.01);
        assertEquals(25.466, blue.j, 0.01);
        // Alpha is ignored.
        assertEquals(0xFF0000FF, Cam16Color.fromInt(0x000000FF).toInt(ViewingConditions.DEFAULT));
    }
}
