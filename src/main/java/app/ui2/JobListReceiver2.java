/*
 * Maps job-list broadcasts to updates on a JobsFragment. The start of a refresh or of loading more
 * switches on the matching loading indicator. The end of either redraws the jobs. An update to a
 * single job posts a reorder task to the UI thread. Null intents, null actions and unknown actions
 * are ignored.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvolia.fragments.JobsFragment;

public final class JobListReceiver2 extends BroadcastReceiver
{
    public final JobsFragment fragment;

    public JobListReceiver2(final JobsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            default: {
                break;
            }
            case "com.talvolia.broadcast.JOB_LIST_UPDATE": {
                final JobsFragment fragment = this.fragment;
                fragment.setListRefreshing(true);
                break;
            }
            case "com.talvolia.broadcast.JOB_LIST_UPDATED": {
                final JobsFragment fragment2 = this.fragment;
                // Both completion broadcasts, a finished refresh and a finished load of more jobs,
                // redraw the list the same way.
                fragment2.showJobs();
                break;
            }
            case "com.talvolia.broadcast.JOB_LIST_MORE_LOADED": {
                final JobsFragment fragment3 = this.fragment;
                fragment3.showJobs();
                break;
            }
            case "com.talvolia.broadcast.JOB_LIST_MORE_LOAD": {
                final JobsFragment fragment4 = this.fragment;
                fragment4.setFooterLoading(true);
                break;
            }
            case "com.talvolia.broadcast.JOB_UPDATED": {
                final JobsFragment fragment5 = this.fragment;
                // Gives -1 when the intent has no JOB_ID extra, and the task receives that value
                // unchanged.
                final int jobId = intent.getIntExtra("JOB_ID", -1);
                // Posted through the fragment so the reorder runs on the UI thread, whatever
                // thread delivered the broadcast.
                fragment5.runOnUiThreadSafe(new JobListReorderTask(fragment5, jobId));
                break;
            }
        }
    }
}
