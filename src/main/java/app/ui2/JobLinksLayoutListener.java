/*
 * Global-layout listener that runs once: after the first layout pass it sets the given view's
 * height to half the screen height, taken from the fragment's display metrics.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talvolia.fragments.JobLinksFragment;

public final class JobLinksLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final JobLinksFragment fragment;
    public final View view;

    public JobLinksLayoutListener(JobLinksFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed first because setLayoutParams below triggers another layout pass, which would
        // otherwise call this listener again.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Rounds half the screen height to whole pixels, for example 1920 px gives 960 and 1081 px
        // gives 540.5, which rounds to 541.
        int round = Math.round(((float) this.fragment.getResources().getDisplayMetrics().heightPixels) * 0.5f);
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        layoutParams.height = round;
        this.view.setLayoutParams(layoutParams);
    }
}
