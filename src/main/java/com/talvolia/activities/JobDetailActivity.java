/*
 * Shows one job, identified by an int from the launching intent. If the repository has no copy
 * yet, the screen refreshes the job and then rebuilds through JobDetailReloadTask; otherwise it
 * builds the header and two job fragments straight away. onDataReady opens a delete prompt, and
 * the nested JobLoader and ResultCallback carry out the delete and close the screen. On leaving,
 * onLayoutReady may first offer to mark the job done, with MarkDoneClickListener and
 * ExitClickListener as the two answers. All dialog and async listeners reach the activity only
 * through weak references and drop their work if it is gone.
 */
package com.talvolia.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.fragments.JobInfoFragment;
import com.talvolia.fragments.JobsFragment;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;

import app.core.Dialogs;
import app.service.JobDetailCompletionListener;
import app.service.JobRepository;
import app.service.ServiceFactory;
import app.ui.JobDetailReloadTask;
import app.ui.MapBaseActivity;
import app.ui2.HeaderFragment;

import java.lang.ref.WeakReference;

public class JobDetailActivity extends MapBaseActivity {

    /**
     * The header's icon argument when the job cannot be deleted.
     */
    public static final int zeroValue = 0;
    /**
     * Stays -1 until onContainerReady reads the intent, and also when the extra is missing.
     */
    public int m_JobId = -1;

    @Override
    public void onDataReady() {

        final WeakReference<JobDetailActivity> ctx = new WeakReference<JobDetailActivity>(this);
        // "Yes" starts the delete through JobLoader, and "No" goes to NoOpClickListener.
        Dialogs.showYesNoDialog(this, "", getResources().getString(R.string.delete_job_text),
                new JobLoader(ctx), new NoOpClickListener());
    }

    /**
     * "Yes" action of the delete prompt: deletes the job, then leaves the screen; a failed delete
     * closes the loading dialog and shows an error (JobDetailErrorRunnable).
     */
    public static final class JobLoader implements DialogInterface.OnClickListener {
        public final WeakReference<JobDetailActivity> capturedRef;

        public JobLoader(WeakReference<JobDetailActivity> capturedRef) {
            this.capturedRef = capturedRef;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            JobDetailActivity p = capturedRef.get();
            if (null == p) {
                return;
            }
            // The loading dialog stays up until the delete outcome reaches ResultCallback.
            p.showLoadingDialog();
            JobRepository jr = p.getLocationService();
            // The delete is reported back through JobDetailCompletionListener, which wraps the
            // repository and a ResultCallback tied to this loader.
            FleetManager.DeleteJob(p.m_JobId, new JobDetailCompletionListener(jr, new ResultCallback(this)));
        }

        /** Told how the delete ended. */
        public static final class ResultCallback implements JobRepository.JobTaskListener {
            public final JobLoader owner;

            public ResultCallback(JobLoader owner) {
                this.owner = owner;
            }

            @Override
            public void onComplete() {
                // The reference is checked again inside the runnable, because runIfActive may run
                // it after the activity is gone.
                final WeakReference<JobDetailActivity> ctx = owner.capturedRef;
                JobDetailActivity p = ctx.get();
                if (null == p) {
                    return;
                }
                p.runIfActive(new Runnable() {
                    @Override
                    public void run() {
                        JobDetailActivity p = ctx.get();
                        if (null == p) {
                            return;
                        }
                        p.dismissLoadingDialog();
                        p.onBackPressed();
                        p.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                    }
                });
            }

            @Override
            public void onError() {
                JobDetailActivity p = owner.capturedRef.get();
                if (null != p) {
                    p.runIfActive(new JobDetailErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public void onContainerReady(ServiceFactory sm) {
        // The job id is read from the "KeyOrgId" int extra, and the -1 default is kept when the
        // extra is absent.
        m_JobId = getIntent().getIntExtra("KeyOrgId", m_JobId);
        BWJob bwj = getLocationService().getJob(m_JobId);
        if (null == bwj) {
            // When the repository has no such job, a refresh is started behind the loading dialog.
            // Success and failure both post the same JobDetailReloadTask.
            showLoadingDialog();
            getLocationService().refreshJob(m_JobId, new JobRepository.JobRefreshCallback() {
                @Override
                public void onSuccess() {
                    runIfActive(new JobDetailReloadTask(JobDetailActivity.this));
                }

                @Override
                public void onFailure() {
                    runIfActive(new JobDetailReloadTask(JobDetailActivity.this));
                }
            });
        }
        else {
            // The header is set first because it needs the job to decide whether to show the
            // delete icon.
            setupHeader(bwj);
            addJobFragments();
            clearBottomLayout();
        }
    }

    public final void addJobFragments() {
        // The scrollable area is cleared first, so calling this again replaces the two fragments
        // instead of stacking them.
        clearScrollableLayout();
        Fragment f = new JobsFragment();
        Bundle args = new Bundle();
        args.putInt("KeyJobId", m_JobId);
        f.setArguments(args);
        showInScrollable(f);
        Fragment infoF = new JobInfoFragment();
        Bundle infoArgs = new Bundle();
        infoArgs.putInt("KeyJobId", m_JobId);
        infoF.setArguments(infoArgs);
        showInScrollable(infoF);
    }

    public final void setupHeader(BWJob bwj) {
        clearTopLayout();

        // canDelete picks between the delete icon and zeroValue as the header icon.
        boolean enableDelete = bwj.canDelete(this);

        HeaderFragment f = HeaderFragment.newInstance(getResources().getString(R.string.job_details),
                true, enableDelete ? R.drawable.ic_delete_black : zeroValue);

        showHeaderFragment(f);
    }

    @Override
    public void onLayoutReady() {
        final JobRepository repo = getLocationService();
        // With no repository or no cached job, this returns without leaving the screen.
        if (repo == null) {
            return;
        }

        final BWJob job = getLocationService().getJob(m_JobId);
        if(job == null) {
            return;
        }

        // The prompt is offered only for jobs that are not system auto-updated and not yet done.
        if(!job.isSystemAutoUpdate() && job.getProgress() != Job.Progress.done) {
            boolean allTasksValid = true;
            // The job's entry in repo.jobs is scanned while holding that list's lock, and it
            // supplies the tasks. For example, with tasks valid, valid, invalid the scan stops at
            // the third task with false.
            synchronized (repo.jobs) {
                for (BWJob j : repo.jobs) {
                    if (j.getId() == m_JobId) {
                        for (BWJobTask task : j.getTasks()) {
                            if (!task.isValid()) {
                                allTasksValid = false;
                                break;
                            }
                        }
                        // Scanning stops at the first matching job. If no entry matches,
                        // allTasksValid stays true.
                        break;
                    }
                }
            }

            // A missing vehicle also skips the prompt. After the prompt opens, this returns and
            // leaves navigation to the button chosen.
            if(allTasksValid && !job.isVehicleMissing()) {
                final WeakReference<JobDetailActivity> ctx = new WeakReference<JobDetailActivity>(this);
                Dialogs.showYesNoDialog(this, "", getResources().getString(R.string.update_job_to_done_text),
                        new MarkDoneClickListener(ctx, job), new ExitClickListener(ctx));
                return;
            }
        }

        // Reached when no prompt is shown: the screen closes directly with the slide animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }
}
