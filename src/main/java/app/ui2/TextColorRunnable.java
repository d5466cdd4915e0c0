/*
 * Runnable that turns an info item fragment's title text red, but only while the fragment's host
 * activity exists and its active flag is set.
 */
package app.ui2;

import com.aware360.iDriveAware.R;
import com.talvolia.fragments.InfoItemTextFragment;

import app.ui.BaseFragmentActivity;
import compat.DrawableLoader;

public final class TextColorRunnable implements Runnable {
    public final int colorRes;
    public final InfoItemTextFragment fragment;

    public TextColorRunnable(InfoItemTextFragment fragment) {
        this.fragment = fragment;
        this.colorRes = R.color.red;
    }

    @Override
    public void run() {
        // The cast requires the host to be a BaseFragmentActivity; a detached fragment gives null
        // and the run does nothing.
        BaseFragmentActivity activity = (BaseFragmentActivity) fragment.getActivity();
        if(activity!=null) {
            if (activity.active) {
                fragment.titleTextView.setTextColor(DrawableLoader.getColor(activity, colorRes));
            }
        }
    }
}
