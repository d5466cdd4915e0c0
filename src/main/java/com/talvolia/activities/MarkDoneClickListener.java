/*
 * Runs when the "Yes" button is pressed on JobDetailActivity's mark-done prompt. It asks the
 * repository to move the captured job from its current progress to done, then leaves the screen
 * with a slide animation. It does nothing if the activity is already gone.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.Job;

import app.service.JobRepository;

import java.lang.ref.WeakReference;

public final class MarkDoneClickListener implements DialogInterface.OnClickListener {

    private final WeakReference<JobDetailActivity> parentFragmentRef;
    private final BWJob job;

    public MarkDoneClickListener(WeakReference<JobDetailActivity> parentFragmentRef, BWJob job) {
        this.parentFragmentRef = parentFragmentRef;
        this.job = job;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        JobDetailActivity p = parentFragmentRef.get();
        if (null == p) {
            return;
        }

        JobRepository jr = p.getLocationService();
        // The job's progress at click time is passed as the from-value, done as the target, and
        // null as the last argument.
        jr.updateJobProgress(job.getId(), job.getProgress(),
                Job.Progress.done, null);

        p.onBackPressed();
        p.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);

    }
}
