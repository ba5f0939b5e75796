/*
 * Computes in the constructor every viewing-condition factor a CAM16 conversion needs. The
 * constructor is private, so DEFAULT is the only instance.
 */
package color;

/** The CAM16 viewing conditions: the factors that fix how a color appears in its surround. */
public final class ViewingConditions {
    /**
     * sRGB's: D65 white, an adapting luminance of 200/π nits times the Y of L* 50, a background
     * of L* 50, an average surround, no discounting of the illuminant.
     */
    public static final ViewingConditions DEFAULT = new ViewingConditions(ColorMath.WHITE_POINT_D65,
        (float) (ColorMath.yFromLstar(50.0f) * 200.0 / Math.PI / 100.0), 50.0f, 2.0f, false);

    public final float n;
    public final float aw;
    public final float nbb;
    public final float ncb;
    public final float c;
    public final float nc;
    public final float[] rgbD;
    public final float fl;
    public final float flRoot;
    public final float z;

    private ViewingConditions(float[] whitePoint, float adaptingLuminance, float backgroundLstar,
            float surround, boolean discountingIlluminant) {
        float[][] m = ColorMath.XYZ_TO_CAM16RGB;
        float[] rgbW = new float[3];
        for (int i = 0; i < 3; i++) {
            // Converts the white point to CAM16 RGB.
            rgbW[i] = whitePoint[0] * m[i][0] + whitePoint[1] * m[i][1] + whitePoint[2] * m[i][2];
        }
        float f = 0.8f + surround / 10.0f;
        // c is interpolated over f: f 0.8 gives 0.525, 0.9 gives 0.59 and 1.0 gives 0.69.
        // DEFAULT's surround of 2 gives f 1.0 and c 0.69.
        c = f >= 0.9f ? 0.59f + (0.69f - 0.59f) * (f - 0.9f) * 10.0f : 0.525f + (0.59f - 0.525f) * (f - 0.8f) * 10.0f;
        float d = discountingIlluminant ? 1.0f
            : f * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f));
        // Clamped to 0–1; for DEFAULT the value is about 0.845.
        d = Math.max(0.0f, Math.min(1.0f, d));
        nc = f;
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        // k is tiny for realistic luminances, so fl is almost entirely the cube-root term; DEFAULT
        // gives about 0.1 × cbrt(58.65), roughly 0.389.
        fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        flRoot = (float) Math.pow(fl, 0.25);
        // Flooring the background at L* 0.1 keeps n above zero, because nbb divides by pow(n,
        // 0.2). DEFAULT gives n ≈ 0.184, z ≈ 1.909 and nbb ≈ 1.017.
        n = ColorMath.yFromLstar(Math.max(0.1f, backgroundLstar)) / whitePoint[1];
        z = 1.48f + (float) Math.sqrt(n);
        nbb = 0.725f / (float) Math.pow(n, 0.2);
        ncb = nbb;
        rgbD = new float[3];
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            // d = 1 gives 100 / rgbW, which is full adaptation; d = 0 gives 1, which is none.
            rgbD[i] = d * (100.0f / rgbW[i]) + 1.0f - d;
            float factor = (float) Math.pow(fl * rgbD[i] * rgbW[i] / 100.0, 0.42);
            rgbA[i] = 400.0f * factor / (factor + 27.13f);
        }
        // Weights the adapted white's three responses 2 : 1 : 0.05, then scales the sum by nbb.
        aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
    }
}
