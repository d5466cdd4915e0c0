package app.util;

/**
 * Linear interpolation for animations that move a value from where it is towards a target.
 */
public final class Interpolation {
    private Interpolation() {
    }

    /**
     * The value at fraction (0..1) of the way from start to end, counted from origin (usually
     * start itself): interpolate(80, 20, 0.5f, 20) is 50.
     */
    public static float interpolate(float end, float start, float fraction, float origin) {
        return origin + (end - start) * fraction;
    }
}
