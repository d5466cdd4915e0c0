/*
 * Receives a client's personal info for a job and writes the localized client label and the name
 * into the job row's customer text. The update is posted through the activity's runIfActive and is
 * skipped when the adapter's activity reference is empty. Because rows are recycled, the text is
 * set only if the holder still shows the job the lookup was started for. Failures leave the row
 * unchanged.
 */
package com.talvolia.fragments;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWPersonalInfo;

import app.service.OrganizationService;
import app.ui.BaseFragmentActivity;

public final class JobClientNameCallback
  implements OrganizationService.PersonalInfoCallback
{
    public final JobListAdapter owner;
    public final BWJob job;
    public final JobListAdapter.JobViewHolder holder;

    @Override
    public void onResult(final BWPersonalInfo info)
    {
        final BaseFragmentActivity a = owner.activityRef.get();
        if (a == null)
            return;

        a.runIfActive(new Runnable()
        {
            @Override
            public void run()
            {
                // The reference is read again inside the runnable instead of reusing the one
                // checked before posting.
                BaseFragmentActivity a = owner.activityRef.get();
                if (a == null)
                    return;

                // Compares ids rather than objects, so a holder rebound to another job keeps that
                // job's text.
                if (job.getId() == holder.job.getId())
                {
                    String client = a.getResources().getString(R.string.job_info_client);
                    holder.customerText.setText(client + ": " + info.getNameString(a));
                }
            }
        });
    }

    @Override
    public void onFailure()
    {

    }

    public JobClientNameCallback(JobListAdapter owner, BWJob job, JobListAdapter.JobViewHolder holder)
    {
        this.owner = owner;
        this.job = job;
        this.holder = holder;
    }
}
