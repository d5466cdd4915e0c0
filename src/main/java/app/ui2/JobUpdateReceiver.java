/*
 * A broadcast receiver for a job info screen. On the job-updated action it reloads the fragment's
 * job from JobRepository. It then posts a JobInfoUpdater to redraw the screen.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.service.JobRepository;

import com.talvolia.fragments.JobInfoFragment;

public final class JobUpdateReceiver extends BroadcastReceiver {

    public final JobInfoFragment fragment;

    public JobUpdateReceiver(JobInfoFragment fragment) {

        super();
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        String action;

        if (intent == null) {
            return;
        }

        action = intent.getAction();

        if (action == null) {
            return;
        }

        if (action.equals("com.talvolia.broadcast.JOB_UPDATED")) {

            // A missing JOB_ID extra yields -1, and the reload goes ahead only if that value
            // equals the shown job's id.
            int jobId = intent.getIntExtra("JOB_ID", -1);

            JobInfoFragment fragment = this.fragment;
            Context fragmentContext = fragment.getContext();
            JobRepository jobRepository = fragment.getJobService();

            // Reload the shown job only when the broadcast refers to it
            if (fragmentContext != null && jobRepository != null && fragment.job != null
                    && jobId == fragment.job.getId()
                    && (fragment.job = jobRepository.getJob(jobId)) != null) {
                // The assignment inside the condition replaces fragment.job before this runs. If
                // getJob returns null, fragment.job is left null and no update is posted.
                fragment.runOnUiThreadSafe(new JobInfoUpdater(fragment, fragmentContext));
            }
        }
    }
}
