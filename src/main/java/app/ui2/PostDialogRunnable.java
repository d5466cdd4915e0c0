package app.ui2;

import androidx.fragment.app.FragmentActivity;

import app.ui.BaseFragmentActivity;

/**
 * Runs a moment after a task's edit dialog closes: the keyboard that the dialog opened is hidden
 * once the dialog's window is gone.
 */
public final class PostDialogRunnable implements Runnable {
    public final JobTaskFragment fragment;

    public PostDialogRunnable(JobTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).hideKeyboard();
        }
    }
}
