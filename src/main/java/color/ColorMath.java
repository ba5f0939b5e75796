/*
 * Supplies color matrices, the D65 white point and the transfer functions that ViewingConditions
 * and Cam16Color read, and declares a typeface callback for subclasses to implement.
 */
package color;

import android.graphics.Typeface;

/**
 * The sRGB and CAM16 constants and channel conversions that Cam16Color uses. An instance is a
 * callback for a loaded typeface; DispatchTask kind 2 delivers it through onTypeface.
 */
public abstract class ColorMath {
    /** Linear sRGB (0–100) to XYZ under D65. */
    public static final float[][] SRGB_TO_XYZ = {
        {0.41233895f, 0.35762064f, 0.18051042f},
        {0.2126f, 0.7152f, 0.0722f},
        {0.01932141f, 0.11916382f, 0.95034478f},
    };

    /**
     * The rows give CAM16 RGB from XYZ; CAM16RGB_TO_XYZ is its inverse, so changing one means
     * changing the other.
     */
    public static final float[][] XYZ_TO_CAM16RGB = {
        {0.401288f, 0.650173f, -0.051461f},
        {-0.250268f, 1.204414f, 0.045854f},
        {-0.002079f, 0.048952f, 0.953127f},
    };

    public static final float[][] CAM16RGB_TO_XYZ = {
        {1.8620678f, -1.0112547f, 0.14918678f},
        {0.38752654f, 0.62144744f, -0.00897398f},
        {-0.0158415f, -0.03412294f, 1.0499644f},
    };

    /** The D65 white point in XYZ, Y = 100. */
    public static final float[] WHITE_POINT_D65 = {95.047f, 100.0f, 108.883f};

    /** An 8-bit sRGB channel to its linear value, 0–100. */
    public static float linearized(int component) {
        // For example, 255 gives pow(1, 2.4) = 1, so 100. 10 gives 0.0392, which is under the
        // 0.04045 knee, so 0.0392 / 12.92 × 100, about 0.30.
        float normalized = component / 255.0f;
        return 100.0f * (normalized <= 0.04045f
            ? normalized / 12.92f
            : (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4f));
    }

    /** Relative luminance Y, 0–100, of an L* lightness. */
    public static float yFromLstar(float lstar) {
        // For example, L* 50 gives fy = 66/116 = 0.569, cubed 0.184, so Y is 18.4. At L* 8 and
        // below, the linear branch (L* divided by 903.3) is used; at exactly 8 both branches give
        // about 0.886.
        float fy = (lstar + 16.0f) / 116.0f;
        return 100.0f * (lstar > 8.0f ? fy * fy * fy : lstar / (24389.0f / 27.0f));
    }

    /** Called with the typeface once it has been loaded. */
    public abstract void onTypeface(Typeface typeface);
}
