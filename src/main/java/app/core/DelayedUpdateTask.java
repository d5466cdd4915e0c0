/*
 * Hides the soft keyboard when run. The stored activity must be a BaseFragmentActivity, or the
 * cast throws.
 */
package app.core;

import androidx.fragment.app.FragmentActivity;

import app.ui.BaseFragmentActivity;

public final class DelayedUpdateTask implements Runnable {

    public final FragmentActivity fragment;

    public DelayedUpdateTask(FragmentActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((BaseFragmentActivity)fragment).hideKeyboard();
    }
}
