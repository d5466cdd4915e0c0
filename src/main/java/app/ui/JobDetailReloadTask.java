/*
 * Rebuilds the job detail screen after a reload: it closes the loading dialog, looks up the job by
 * the activity's job id, and either fills the header and job fragments or shows an error dialog
 * that leaves the screen.
 */
package app.ui;

import android.content.DialogInterface;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.JobDetailActivity;
import com.talvolia.datamodel.BWJob;

import app.core.Dialogs;

public final class JobDetailReloadTask implements Runnable {
    public final JobDetailActivity activity;

    @Override
    public final void run() {
        this.activity.dismissLoadingDialog();

        BWJob job = this.activity.getLocationService().getJob(this.activity.m_JobId);
        // A missing job leaves the screen empty, so the dialog's button goes back with the slide
        // animation rather than keeping it open.
        if (job == null) {
            Dialogs.showMessageDialog(this.activity, this.activity.getString(R.string.error), this.activity.getString(R.string.plz_try_again_later), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    JobDetailReloadTask.this.activity.onBackPressed();
                    JobDetailReloadTask.this.activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                }
            });
            return;
        }

        this.activity.setupHeader(job);
        this.activity.addJobFragments();
        // Clearing the bottom layout comes last, after the job fragments have been added.
        this.activity.clearBottomLayout();
    }

    public JobDetailReloadTask(JobDetailActivity activity) {
        this.activity = activity;
    }
}
