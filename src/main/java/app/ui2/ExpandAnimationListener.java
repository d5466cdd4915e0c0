/*
 * Once a height animation ends, passes the runnable's hide flag to the fragment's notifyListener;
 * start and repeat events are ignored.
 */
package app.ui2;

import android.view.animation.Animation;

public final class ExpandAnimationListener implements Animation.AnimationListener {
    public final ExpandRunnable runnable;

    public ExpandAnimationListener(final ExpandRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        SchedulePagerFragment fragment = this.runnable.fragment;
        boolean hide = this.runnable.hide;
        int currentPosition = SchedulePagerFragment.currentPosition;
        // Runs after the last frame, so the status is reported once the container has reached its
        // final height.
        fragment.notifyListener(hide);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
