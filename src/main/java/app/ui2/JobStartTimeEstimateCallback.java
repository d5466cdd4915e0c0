/*
 * Handles the picker result for a job's start-time estimate. When onDateTime reports false, it
 * shows a spinner on the detail item tagged detailsKey(9) and sends the chosen time through
 * FleetManager.UpdateJobStartTimeEstimate. JobStartEstimateListener reports back through a
 * TaskUpdateCallback whose methods hide that spinner on the UI thread on both outcomes.
 */
package app.ui2;

import android.widget.Toast;

import app.core.Dialogs2;
import app.service.JobRepository;
import app.service.JobStartEstimateListener;

import com.aware360.iDriveAware.R;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobInfoFragment;
import com.mivaren.context.FleetManager;

public final class JobStartTimeEstimateCallback implements Dialogs2.DateTimeCallback {
    public final JobInfoFragment fragment;

    public JobStartTimeEstimateCallback(JobInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDateTime(boolean success, long time) {
        if (!success) {
            // The item may be absent, so every use of f is null-checked. It is final so both
            // callbacks below can capture it.
            final InfoItemTextFragment f = (InfoItemTextFragment) this.fragment.getChildFragmentManager().findFragmentByTag(this.fragment.detailsKey(9));
            if (f != null) {
                f.showLoading();
            }
            JobRepository jobRepository = this.fragment.getJobService();
            // The job id is read once here, and the request and listener both use that value.
            final int id = this.fragment.job.getId();
            JobRepository.TaskUpdateCallback callback = new JobRepository.TaskUpdateCallback() {
                @Override
                public final void onError(String error, int statusCode) {
                    JobStartTimeEstimateCallback.this.fragment.runOnUiThreadSafe(new Runnable() {
                        @Override
                        public final void run() {
                            if (f != null) {
                                f.hideLoading();
                            }
                            // A failure also shows a toast with the generic error string, after
                            // the spinner is hidden.
                            Toast toast = Toast.makeText(JobStartTimeEstimateCallback.this.fragment.getActivity(), JobStartTimeEstimateCallback.this.fragment.getText(R.string.error), 1);
                            toast.setGravity(17, 0, 100);
                            toast.show();
                        }
                    });
                }

                @Override
                public final void onSuccess() {
                    JobStartTimeEstimateCallback.this.fragment.runOnUiThreadSafe(new Runnable() {
                        @Override
                        public final void run() {
                            if (f != null) {
                                f.hideLoading();
                            }
                        }
                    });
                }
            };

            // JobStartEstimateListener gets the repository, id, time and callback. The callback's
            // two methods are the only way the outcome returns to this screen.
            FleetManager.UpdateJobStartTimeEstimate(id, time, new JobStartEstimateListener(jobRepository, id, time, callback));
        }
    }
}
