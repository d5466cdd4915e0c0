/*
 * Handles the result of the date-time dialog for a job's due date. A cancelled dialog does
 * nothing. Otherwise, the matching info item shows a loading state and the timestamp goes to
 * FleetManager.UpdateJobDueDate wrapped in a JobDueDateListener. Each outcome is handled back on
 * the UI thread: loading ends in both cases, and a failure also shows an error toast.
 */
package app.ui2;

import android.view.Gravity;
import android.widget.Toast;

import app.core.Dialogs2;
import app.service.JobDueDateListener;
import app.service.JobRepository;
import com.aware360.iDriveAware.R;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobInfoFragment;
import com.mivaren.context.FleetManager;

public final class JobDueDateCallback implements Dialogs2.DateTimeCallback {
    public final JobInfoFragment fragment;

    public JobDueDateCallback(final JobInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDateTime(boolean cancelled, long timestamp) {
        if (cancelled) {
            return;
        }

        // The item is looked up by details key 11 and is null when no fragment carries that tag,
        // so each use checks for null.
        final InfoItemTextFragment fr = (InfoItemTextFragment) this.fragment.getChildFragmentManager().findFragmentByTag(this.fragment.detailsKey(11));
        if (fr != null) {
            fr.showLoading();
        }

        JobRepository repo = this.fragment.getJobService();
        int jobId = this.fragment.job.getId();
        FleetManager.UpdateJobDueDate(jobId, timestamp, new JobDueDateListener(repo, jobId, timestamp, new JobRepository.TaskUpdateCallback() {
            @Override
            public final void onSuccess() {
                // Both outcomes post their view work through runOnUiThreadSafe rather than
                // touching the item directly.
                JobDueDateCallback.this.fragment.runOnUiThreadSafe(new Runnable() {
                    @Override
                    public final void run() {
                        if (fr != null) {
                            fr.hideLoading();
                        }
                    }
                });
            }

            @Override
            public final void onError(String error, int responseCode) {
                JobDueDateCallback.this.fragment.runOnUiThreadSafe(new Runnable() {
                    @Override
                    public final void run() {
                        if (fr != null) {
                            fr.hideLoading();
                        }

                        // A duration of 1 is Toast.LENGTH_LONG; the toast is centred and shifted
                        // 100 px down.
                        Toast toast = Toast.makeText(JobDueDateCallback.this.fragment.getActivity(), JobDueDateCallback.this.fragment.getText(R.string.error), 1);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
            }
        }));
    }
}
