/*
 * Hides the soft keyboard through the job task screen's activity, which must be a
 * BaseFragmentActivity.
 */
package app.ui2;

import app.ui.BaseFragmentActivity;

public final class RefreshActivityRunnable implements Runnable {
    public final JobTaskFragment fragment;

    public RefreshActivityRunnable(JobTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
		((BaseFragmentActivity) this.fragment.getActivity()).hideKeyboard();
    }
}
