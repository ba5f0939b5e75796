/*
 * Converts between ARGB colors and the CAM16 appearance model, keeping lightness, chroma and hue
 * plus three UCS values derived from them. fromInt runs the forward model under the default
 * viewing conditions, and fromJch builds the same fields from J, chroma and hue without touching
 * any pixel. toInt runs the model backwards under the viewing conditions it is given and hands the
 * resulting XYZ to XyzColor.fromXyz. All three paths use the same ViewingConditions fields and the
 * ColorMath matrices, so a round trip only matches when toInt gets the conditions that built the
 * color.
 */
package color;

import colorutil.XyzColor;

/**
 * A color in the CAM16 color appearance model: hue, chroma and lightness J, together with the
 * CAM16-UCS coordinates J*, a* and b*.
 */
public final class Cam16Color {

    /** Hue angle in degrees, 0–360. */
    public final float hue;

    /** Chroma. */
    public final float chroma;

    /** J — lightness, 0 (black) to 100 (white). */
    public final float j;

    /** J* — CAM16-UCS lightness, derived from J. */
    public final float q;

    /** a* — CAM16-UCS coordinate along the cosine of the hue. */
    public final float m;

    /** b* — CAM16-UCS coordinate along the sine of the hue. */
    public final float s;

    /**
     * Stores the values exactly as given, with no range checks; q, m and s must already agree with
     * j, chroma and hue for the UCS values to be meaningful.
     */
    public Cam16Color(float hue, float chroma, float j, float q, float m, float s) {
        this.hue = hue;
        this.chroma = chroma;
        this.j = j;
        this.q = q;
        this.m = m;
        this.s = s;
    }

    /**
     * CAM16 from an ARGB int, under the default viewing conditions. This is the forward CAM16
     * model: linearize the sRGB channels, convert to XYZ, project into the CAM16 RGB space, apply
     * the chromatic adaptation and non-linear response, and read off hue and chroma.
     */
    public static Cam16Color fromInt(int argb) {
        ViewingConditions vc = ViewingConditions.DEFAULT;
        // Each channel is taken as its 0–255 byte and linearized; the alpha byte is dropped.
        float redL = ColorMath.linearized((argb >> 16) & 0xFF);
        float greenL = ColorMath.linearized((argb >> 8) & 0xFF);
        float blueL = ColorMath.linearized(argb & 0xFF);
        float x = ColorMath.SRGB_TO_XYZ[0][0] * redL + ColorMath.SRGB_TO_XYZ[0][1] * greenL + ColorMath.SRGB_TO_XYZ[0][2] * blueL;
        float y = ColorMath.SRGB_TO_XYZ[1][0] * redL + ColorMath.SRGB_TO_XYZ[1][1] * greenL + ColorMath.SRGB_TO_XYZ[1][2] * blueL;
        float z = ColorMath.SRGB_TO_XYZ[2][0] * redL + ColorMath.SRGB_TO_XYZ[2][1] * greenL + ColorMath.SRGB_TO_XYZ[2][2] * blueL;

        float rT = ColorMath.XYZ_TO_CAM16RGB[0][0] * x + ColorMath.XYZ_TO_CAM16RGB[0][1] * y + ColorMath.XYZ_TO_CAM16RGB[0][2] * z;
        float gT = ColorMath.XYZ_TO_CAM16RGB[1][0] * x + ColorMath.XYZ_TO_CAM16RGB[1][1] * y + ColorMath.XYZ_TO_CAM16RGB[1][2] * z;
        float bT = ColorMath.XYZ_TO_CAM16RGB[2][0] * x + ColorMath.XYZ_TO_CAM16RGB[2][1] * y + ColorMath.XYZ_TO_CAM16RGB[2][2] * z;
        float rD = vc.rgbD[0] * rT;
        float gD = vc.rgbD[1] * gT;
        float bD = vc.rgbD[2] * bT;
        // The absolute value keeps pow defined for negative adapted responses, and signum restores
        // the sign afterwards.
        float rAF = (float) Math.pow(vc.fl * Math.abs(rD) / 100.0, 0.42);
        float gAF = (float) Math.pow(vc.fl * Math.abs(gD) / 100.0, 0.42);
        float bAF = (float) Math.pow(vc.fl * Math.abs(bD) / 100.0, 0.42);
        // Compresses each response into roughly ±400; for example, an rAF of 27.13 gives 400 ×
        // 27.13 / 54.26 = 200.
        float rA = Math.signum(rD) * 400.0f * rAF / (rAF + 27.13f);
        float gA = Math.signum(gD) * 400.0f * gAF / (gAF + 27.13f);
        float bA = Math.signum(bD) * 400.0f * bAF / (bAF + 27.13f);

        // a and b are the opponent red–green and yellow–blue signals whose angle is the hue; u and
        // p2 feed the chroma and lightness terms.
        float a = (float) (11.0 * rA + -12.0 * gA + bA) / 11.0f;
        float b = (float) (rA + gA - 2.0 * bA) / 9.0f;
        float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;
        float atan2 = (float) Math.atan2(b, a);
        float atanDegrees = atan2 * 180.0f / (float) Math.PI;
        // atan2 returns values from −180° to 180°, so a result of −30° becomes 330°.
        float hue = atanDegrees < 0.0f ? atanDegrees + 360.0f : (atanDegrees >= 360.0f ? atanDegrees - 360.0f : atanDegrees);
        float hueRadians = hue * (float) Math.PI / 180.0f;
        float ac = p2 * vc.nbb;
        // Lightness comes from the achromatic response relative to white: when ac equals aw, J is
        // 100.
        float j = 100.0f * (float) Math.pow(ac / vc.aw, vc.c * vc.z);
        // Hues below 20.14° are shifted up by 360° before the eccentricity term, so 10° is
        // evaluated as 370°.
        float huePrime = hue < 20.14 ? hue + 360.0f : hue;
        float eHue = (float) (Math.cos(huePrime * Math.PI / 180.0 + 2.0) + 3.8) * 0.25f;
        float p1 = eHue * (50000.0f / 13.0f) * vc.nc * vc.ncb;
        float t = p1 * (float) Math.sqrt(a * a + b * b) / (u + 0.305f);
        float alpha = (float) Math.pow(t, 0.9) * (float) Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73);
        float c0 = alpha * (float) Math.sqrt(j / 100.0);
        float mAlpha = c0 * vc.flRoot;
        // The same log rescaling of colorfulness is used in fromJch, so both factories produce
        // matching a* and b* for the same J, chroma and hue.
        float mRescaled = (float) Math.log(mAlpha * 0.0228f + 1.0f) * 43.85965f;
        float aStar = mRescaled * (float) Math.cos(hueRadians);
        float bStar = mRescaled * (float) Math.sin(hueRadians);
        // The UCS lightness is 1.7J / (0.007J + 1); for J = 50 this is 85 / 1.35 ≈ 62.96.
        return new Cam16Color(hue, c0, j, 1.7f * j / (0.007f * j + 1.0f), aStar, bStar);
    }

    /** CAM16 from an explicit J, chroma and hue. */
    public static Cam16Color fromJch(float j, float c, float h) {
        ViewingConditions vc = ViewingConditions.DEFAULT;
        // Colorfulness M is chroma scaled by the fourth-root factor of the default conditions, and
        // the hue h is stored as given without wrapping into 0–360.
        float m = c * vc.flRoot;
        float mRescaled = 43.85965f * (float) Math.log(1.0 + 0.0228 * m);
        float aStar = mRescaled * (float) Math.cos(h * (float) Math.PI / 180.0f);
        float bStar = mRescaled * (float) Math.sin(h * (float) Math.PI / 180.0f);
        return new Cam16Color(h, c, j, 1.7f * j / (0.007f * j + 1.0f), aStar, bStar);
    }

    /** Inverse CAM16: this color rendered to an ARGB int under the given viewing conditions. */
    public int toInt(ViewingConditions vc) {
        // The zero check avoids dividing by sqrt(0) when J is 0; zero chroma gives t = 0 and then
        // gamma = 0, so a and b are 0 and the result is achromatic.
        float alpha = (this.chroma == 0.0 || this.j == 0.0) ? 0.0f : this.chroma / (float) Math.sqrt(this.j / 100.0);
        float t = (float) Math.pow(alpha / (Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73)), 1.0 / 0.9);
        float hRad = this.hue * (float) Math.PI / 180.0f;
        float eHue = (float) (Math.cos(hRad + 2.0) + 3.8) * 0.25f;
        // Inverts the lightness formula of fromInt to recover the achromatic response ac.
        float ac = vc.aw * (float) Math.pow(this.j / 100.0, 1.0 / vc.c / vc.z);
        float p1 = eHue * (50000.0f / 13.0f) * vc.nc * vc.ncb;
        float p2 = ac / vc.nbb;
        float hSin = (float) Math.sin(hRad);
        float hCos = (float) Math.cos(hRad);
        // Solves for the magnitude of the opponent vector (a, b) from t, the eccentricity and the
        // hue angle.
        float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos + 108.0f * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        // Recovers the three compressed channel responses from p2, a and b.
        float rA = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
        float gA = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
        float bA = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;

        // Inverts the 400x / (x + 27.13) compression; for |rA| = 200 the base is 27.13. Responses
        // of 400 or more would make the denominator zero or negative, so the result is clamped at
        // 0.
        float rCBase = (float) Math.max(0.0, 27.13 * Math.abs(rA) / (400.0 - Math.abs(rA)));
        float rC = Math.signum(rA) * (100.0f / vc.fl) * (float) Math.pow(rCBase, 1.0 / 0.42);
        float gCBase = (float) Math.max(0.0, 27.13 * Math.abs(gA) / (400.0 - Math.abs(gA)));
        float gC = Math.signum(gA) * (100.0f / vc.fl) * (float) Math.pow(gCBase, 1.0 / 0.42);
        float bCBase = (float) Math.max(0.0, 27.13 * Math.abs(bA) / (400.0 - Math.abs(bA)));
        float bC = Math.signum(bA) * (100.0f / vc.fl) * (float) Math.pow(bCBase, 1.0 / 0.42);
        // Dividing by rgbD undoes the chromatic adaptation applied in fromInt.
        float rF = rC / vc.rgbD[0];
        float gF = gC / vc.rgbD[1];
        float bF = bC / vc.rgbD[2];
        float x = ColorMath.CAM16RGB_TO_XYZ[0][0] * rF + ColorMath.CAM16RGB_TO_XYZ[0][1] * gF + ColorMath.CAM16RGB_TO_XYZ[0][2] * bF;
        float y = ColorMath.CAM16RGB_TO_XYZ[1][0] * rF + ColorMath.CAM16RGB_TO_XYZ[1][1] * gF + ColorMath.CAM16RGB_TO_XYZ[1][2] * bF;
        float z = ColorMath.CAM16RGB_TO_XYZ[2][0] * rF + ColorMath.CAM16RGB_TO_XYZ[2][1] * gF + ColorMath.CAM16RGB_TO_XYZ[2][2] * bF;
        return XyzColor.fromXyz(x, y, z);
    }
}
