package ui.animation;

import android.animation.TypeEvaluator;

/**
 * An evaluator for ARGB ints. The color channels are converted from sRGB into linear space with
 * a 2.2 gamma curve, interpolated there, and converted back.
 */
public final class ArgbEvaluator implements TypeEvaluator {

    /** Shared instance. */
    public static final ArgbEvaluator instance = new ArgbEvaluator();

    @Override
    public Object evaluate(float fraction, Object start, Object end) {
        // Both values must be Integer ARGB colors, or the casts throw.
        int startArgb = (Integer) start;
        int endArgb = (Integer) end;

        float startA = ((startArgb >> 24) & 0xff) / 255.0f;
        float startR = ((startArgb >> 16) & 0xff) / 255.0f;
        float startG = ((startArgb >> 8) & 0xff) / 255.0f;
        float startB = (startArgb & 0xff) / 255.0f;

        // Blending in linear space keeps midpoints from looking dark. Black to white at 0.5 gives
        // 0.5 linear, which is about 0.73 in sRGB, or 186 rather than 128.
        startR = (float) Math.pow(startR, 2.2);
        startG = (float) Math.pow(startG, 2.2);
        startB = (float) Math.pow(startB, 2.2);

        float endA = ((endArgb >> 24) & 0xff) / 255.0f;
        float endR = ((endArgb >> 16) & 0xff) / 255.0f;
        float endG = ((endArgb >> 8) & 0xff) / 255.0f;
        float endB = (endArgb & 0xff) / 255.0f;

        // Convert to linear space.
        endR = (float) Math.pow(endR, 2.2);
        endG = (float) Math.pow(endG, 2.2);
        endB = (float) Math.pow(endB, 2.2);

        // Alpha is blended without the gamma curve, since it is already linear.
        float a = app.math.MathUtils.interpolate(endA, startA, fraction, startA);
        float r = app.math.MathUtils.interpolate(endR, startR, fraction, startR);
        float g = app.math.MathUtils.interpolate(endG, startG, fraction, startG);
        float b = app.math.MathUtils.interpolate(endB, startB, fraction, startB);

        // Convert back to sRGB in the [0..255] range.
        a = a * 255.0f;
        r = (float) Math.pow(r, 1.0 / 2.2) * 255.0f;
        g = (float) Math.pow(g, 1.0 / 2.2) * 255.0f;
        b = (float) Math.pow(b, 1.0 / 2.2) * 255.0f;

        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}
