package app.ui2;

import android.view.Gravity;
import android.widget.Toast;

import com.aware360.iDriveAware.R;

/**
 * Tells the user that a task value was not saved, on the UI thread. The job repository has put
 * the old value back by then (its job update redraws the row); the code is the server's, or 192
 * for a required task of a done job, which may no longer change.
 */
public final class TaskUpdateErrorRunnable implements Runnable {
    public final JobTaskFragment fragment;
    public final int errorCode;

    public TaskUpdateErrorRunnable(JobTaskFragment fragment, int errorCode) {
        this.fragment = fragment;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        Toast toast = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.error), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }
}
