package ui.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import app.math.MathUtils;

/**
 * Holds a clamped interpolation helper and shared interpolator instances, so callers can reuse one
 * object instead of allocating one per animation.
 */
public final class AnimationUtils {
    /** Linear interpolation between {@code startValue} and {@code endValue} by {@code fraction}. */
    public static float lerp(
            float startValue, float endValue, float startFraction, float endFraction, float fraction) {
        // Outside the window from startFraction to endFraction, the result is pinned to startValue
        // or endValue. Both boundaries fall through to the computation below.
        if (fraction < startFraction) {
            return startValue;
        }
        if (fraction > endFraction) {
            return endValue;
        }
        // The window is rescaled to a local fraction. For example, startFraction 0.2, endFraction
        // 0.6 and fraction 0.4 give (0.4 - 0.2) / (0.6 - 0.2) = 0.5.
        return MathUtils.interpolate(endValue, startValue, (fraction - startFraction) / (endFraction - startFraction), startValue);
    }

    /**
     * Created once when the class loads and shared by every caller.
     */
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final FastOutSlowInInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    public static final FastOutLinearInInterpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
    public static final LinearOutSlowInInterpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

}
