/*
 * Broadcast receiver tied to one JobLinksFragment. It switches on three actions. A job-created
 * broadcast closes the template chooser dialog if it is showing. A job-updated broadcast refreshes
 * the links when the updated job is the fragment's job or one of its linked jobs. An info-item
 * click with one specific click id opens a job-template chooser dialog. That dialog hosts a
 * JobTemplateFragment view sized by JobLinksLayoutListener and is stored in dialog2 so that only
 * one is open at a time.
 */
package app.ui2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.fragments.JobLinksFragment;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Objects;

public final class JobLinksReceiver extends BroadcastReceiver {
    public final JobLinksFragment fragment;

    public JobLinksReceiver(JobLinksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // The switch on hashCode only narrows the choice. Each case still checks equals, so
        // another string with the same hash returns without action.
        switch (action.hashCode()) {
            case 335666436:
                if (!action.equals("com.talvolia.broadcast.JOB_CREATED")) {
                    return;
                }
                JobLinksFragment fragment = this.fragment;
                intent.getIntExtra("JOB_ID", -1);
                Dialog dialog = fragment.dialog2;
                // Only a showing dialog is dismissed. Otherwise the broadcast is ignored.
                if (dialog != null && dialog.isShowing()) {
                    fragment.dialog2.dismiss();
                    return;
                }
                return;
            case 295624212:
                if (!action.equals("InfoItemTextFragmentAction")) {
                    return;
                }
                JobLinksFragment fragment2 = this.fragment;
                int intExtra = intent.getIntExtra("InfoItemTextFragmentExtraClickId", -1);
                int defaultValue = JobLinksFragment.DEFAULT_VALUE;
                Objects.requireNonNull(fragment2);
                // Click ids other than this one return, so only this one falls through to the
                // chooser code after the switch.
                if (intExtra == 6267261) {
                    break;
                } else {
                    return;
                }
            case -927318313:
                if (!action.equals("com.talvolia.broadcast.JOB_UPDATED")) {
                    return;
                }
                JobLinksFragment fragment3 = this.fragment;
                int intExtra2 = intent.getIntExtra("JOB_ID", -1);
                // If the updated job is the fragment's own job, its links are shown again at once
                // without fetching the job.
                if (intExtra2 == fragment3.jobId) {
                    fragment3.showLinks(fragment3.jobId);
                    return;
                }
                // Otherwise the fragment's job is fetched and its links are scanned. A match with
                // any linked job's id refreshes the view once and stops. No match, or a missing
                // job, changes nothing.
                BWJob job = fragment3.getJobService().getJob(fragment3.jobId);
                if (job != null) {
                    Iterator it = job.getLinks().iterator();
                    while (it.hasNext()) {
                        if (intExtra2 == ((BWJobLink) it.next()).getLinkedJob().getId()) {
                            fragment3.showLinks(fragment3.jobId);
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
        // Only the chooser click reaches here, for this receiver's fragment.
        JobLinksFragment fragment2 = this.fragment;
        // The chooser opens only for positive job and org ids and an existing job, while no
        // chooser is already stored in dialog2 and a context exists.
        if (fragment2.jobId <= 0 || fragment2.orgId <= 0 || fragment2.getJobService().getJob(fragment2.jobId) == null || fragment2.dialog2 != null || fragment2.getContext() == null) {
            return;
        }
        int parentJobId = fragment2.jobId;
        int orgId = fragment2.orgId;
        JobTemplateFragment templateFragment = new JobTemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KeyParentJobId", parentJobId);
        bundle.putInt("KeyOrgId", orgId);
        templateFragment.setArguments(bundle);
        FragmentManager parentFragmentManager = fragment2.getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction backStackRecord = parentFragmentManager.beginTransaction();
        // Added with no container, so the template fragment's view is not placed in the screen
        // layout and can be handed to the dialog instead.
        backStackRecord.add(templateFragment, null);
        backStackRecord.commitAllowingStateLoss();
        // Runs the transaction now, so the template fragment has created its view before getView
        // is called below. Without this call, getView would return null and no dialog would open.
        parentFragmentManager.executePendingTransactions();
        View view = templateFragment.getView();
        if (view != null) {
            // The listener fires after the dialog lays out this view and fixes its height at half
            // the screen.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new JobLinksLayoutListener(fragment2, view));
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment2.getContext());
            String string = fragment2.getString(R.string.Choose_a_job_template);
            builder.setTitle(string);
            builder.setView(view);
            builder.setCancelable(true);
            builder.setNegativeButton(fragment2.getString(R.string.cancel), null);
            AlertDialog alertDialog = builder.show();
            // Stored so the guard above blocks a second chooser while this one exists, and so the
            // job-created branch can dismiss it.
            fragment2.dialog2 = alertDialog;
            alertDialog.setOnDismissListener(new FragmentDismissListener(new WeakReference(fragment2), templateFragment));
        }
    }
}
