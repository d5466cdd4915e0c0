/*
 * Holds the start and end heights for one schedule container resize. When run, it starts a 100 ms
 * ExpandAnimation on the container with an ExpandAnimationListener attached, and both of them read
 * this object's fields.
 */
package app.ui2;

import android.view.ViewGroup;

public final class ExpandRunnable implements Runnable {
    public final SchedulePagerFragment fragment;
    public final ViewGroup.LayoutParams params;
    public final int startHeight;
    public final int endHeight;
    public final boolean hide;

    public ExpandRunnable(final SchedulePagerFragment fragment, final ViewGroup.LayoutParams params, final int startHeight, final int endHeight, boolean hide) {
        this.fragment = fragment;
        this.params = params;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.hide = hide;
    }

    @Override
    public final void run() {
        ExpandAnimation animation1 = new ExpandAnimation(this);
        animation1.setDuration(100);
        boolean hidePassed = this.hide;

        animation1.setAnimationListener(new ExpandAnimationListener(this));
        // When expanding, the container is first set to 1 px high; the first animation frame then
        // writes the start height.
        if (!hidePassed) {
            this.params.height = 1;
            this.fragment.container.setLayoutParams(this.params);
        }

        this.fragment.container.startAnimation(animation1);
    }
}
