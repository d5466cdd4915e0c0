/*
 * Sets a view's height to 80% of the display height on its first global layout, then stops
 * listening. Example: a display 2000 pixels tall gives Math.round(2000 × 0.80) = 1600 pixels.
 */
package app.ui2;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class JobFilterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final JobFilterHeaderFragment fragment;
    public final View anchor;

    public JobFilterLayoutListener(JobFilterHeaderFragment fragment, View anchor)
    {
        this.fragment = fragment;
        this.anchor = anchor;
    }

    @Override
    public void onGlobalLayout()
    {
        // Removed first, so the setLayoutParams below, which causes another layout pass, doesn't
        // run this again.
        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        DisplayMetrics displayMetrics = fragment.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        ViewGroup.LayoutParams params = anchor.getLayoutParams();
        float percent = 0.80f;
        params.height = Math.round(height * percent);
        anchor.setLayoutParams(params);
    }
}
