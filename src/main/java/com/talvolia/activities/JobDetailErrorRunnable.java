/*
 * Reports a failed job load on the job detail screen. If the activity can still be reached through
 * the load callback's owner reference, it hides the loading dialog and shows a short error toast.
 */
package com.talvolia.activities;

import android.widget.Toast;

import com.aware360.iDriveAware.R;

public final class JobDetailErrorRunnable implements Runnable {

    public final JobDetailActivity.JobLoader.ResultCallback activityRef;

    public JobDetailErrorRunnable(JobDetailActivity.JobLoader.ResultCallback ref) {
        this.activityRef = ref;
    }

    @Override
    public final void run() {
        JobDetailActivity activity = (JobDetailActivity) activityRef.owner.capturedRef.get();
        // When the reference no longer yields an activity, nothing is touched.
        if (activity == null) {
            return;
        }
        activity.dismissLoadingDialog();
        Toast.makeText(activity, activity.getText(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
