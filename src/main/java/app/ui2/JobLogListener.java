/*
 * Receives the identity-name map fetched for one job log row and resolves the names the row's
 * sentence needs. It then hands those names to JobLogTextRunnable, which runs only while the
 * hosting activity is active. The log id captured at construction is used to drop results for a
 * view holder that has since been rebound to another log.
 */
package app.ui2;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.View;

import app.ui2.JobLogAdapter.JobLogViewHolder;
import app.service.OrganizationService;
import app.ui.BaseFragmentActivity;

import com.talvolia.datamodel.BWJobLog;
import com.talvolia.datamodel.BWPersonalInfo;

public final class JobLogListener implements OrganizationService.PersonalInfoMapCallback {

    public final JobLogViewHolder jobLogHolder;
    public final int jobId;
    public final long otherIdentityId;

    public JobLogListener(JobLogViewHolder jobLogHolder, int jobId, long otherIdentityId) {
        this.jobLogHolder = jobLogHolder;
        this.jobId = jobId;
        this.otherIdentityId = otherIdentityId;
    }

    @Override
    public void onResult(LongSparseArray<BWPersonalInfo> identities) {
        JobLogViewHolder holder = jobLogHolder;
        BWJobLog jobLog = holder.log;

        // The holder may have been rebound while the lookup ran. If its current log id no longer
        // matches, the result is dropped.
        if (jobId != jobLog.getId()) {
            return;
        }

        String detailsBefore;
        String detailsAfter;
        detailsBefore = identities.get(jobLog.getSignedIdentityId()).getNameString(holder.context);
        // A second name is resolved only when privateKeys has exactly two entries. Otherwise
        // detailsAfter stays empty.
        if (holder.privateKeys.size() == 2) {
            detailsAfter = identities.get(otherIdentityId).getNameString(holder.context);
        }
        else {
            detailsAfter = "";
        }

        holder = jobLogHolder;
        final View itemView = holder.itemView;
        Context context = itemView.getContext();
        // The text is posted only through BaseFragmentActivity.runIfActive. With any other context
        // type, the row is left unchanged.
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)context).runIfActive(
                    new JobLogTextRunnable(holder, jobLog, detailsBefore, detailsAfter, context));
        }
    }

    /**
     * A failed lookup leaves the row text as it was.
     */
    @Override
    public void onFailure() {
    }
}
