/*
 * Click handler that lets a row's job change progress through a popup menu anchored on the row's
 * progress text. Before the menu opens, a job locked for the assignee gets the adapter's locked
 * error, and a job whose progress the user may not edit gets the permission error. The chosen menu
 * item maps to one of four Job.Progress values, which is passed with the adapter, holder and job
 * to JobListAdapter.changeProgress.
 */
package com.talvolia.fragments;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.Job;

import app.ui.BaseFragmentActivity;

public final class ProgressMenuClickListener implements View.OnClickListener {

    public final JobListAdapter owner;
    public final JobListAdapter.JobViewHolder item;

    public ProgressMenuClickListener(JobListAdapter owner, JobListAdapter.JobViewHolder item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {

        BaseFragmentActivity a = owner.activityRef.get();
        if(a == null) return;

        final BWJob job = item.job;
        if(job == null) return;

        // The lock check comes before the permission check, so a locked job shows the locked error
        // even when the user also lacks edit rights.
        if (job.isLockedForAssignee(a)) {
            owner.showLockedError(job);
            return;
        }

        if (!job.canEditProgress(a)) {
            owner.showPermissionError(job);
            return;
        }

        final PopupMenu menu = new PopupMenu(a, item.progressText);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {

                // The job is read from the holder again here, so the change applies to whatever
                // job the holder holds when an item is picked, not when the menu opened; a null
                // job closes the menu with no change.
                final BWJob job = item.job;
                if(job == null)
                    return true;

                switch (menuItem.getItemId()) {
                    case R.id.item_backlog:
                        JobListAdapter.changeProgress(owner, item, job, Job.Progress.backlog);
                        return true;
                    case R.id.item_ready:
                        JobListAdapter.changeProgress(owner, item, job, Job.Progress.ready);
                        return true;
                    case R.id.item_progressing:
                        JobListAdapter.changeProgress(owner, item, job, Job.Progress.progressing);
                        return true;
                    case R.id.item_done:
                        JobListAdapter.changeProgress(owner, item, job, Job.Progress.done);
                        return true;
                }
                // Items outside the four progress entries are still reported as handled.
                return true;
            }
        });
        menu.inflate(R.menu.menu_job_progress);
        menu.show();
    }
}
