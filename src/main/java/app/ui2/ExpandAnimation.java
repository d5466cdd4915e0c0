/*
 * Grows or shrinks the schedule container by writing a linearly interpolated height into the
 * ExpandRunnable's shared layout params on each frame.
 */
package app.ui2;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandAnimation extends Animation {
    public final ExpandRunnable runnable;

    public ExpandAnimation(final ExpandRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = this.runnable.params;
        int startHeight = this.runnable.startHeight;
        // For example, a start of 0, an end of 150 and an interpolatedTime of 0.4 give 60.
        params.height = (int) (interpolatedTime * (this.runnable.endHeight - startHeight) + startHeight);
        this.runnable.fragment.container.setLayoutParams(params);
    }
}
