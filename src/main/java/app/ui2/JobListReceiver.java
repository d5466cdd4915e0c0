/*
 * Turns job-list broadcasts into filter state on JobFilterHeaderFragment. The filters are disabled
 * while the list refreshes or loads more, and re-enabled when the matching completion action
 * arrives. A refresh start also rebuilds the chips. A null intent, a null action or an unknown
 * action is ignored.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class JobListReceiver extends BroadcastReceiver {

    // Variables
    public final JobFilterHeaderFragment filterFragment;

    public JobListReceiver(JobFilterHeaderFragment filterFragment) {
        this.filterFragment = filterFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.talvolia.broadcast.JOB_LIST_UPDATE": {
                // The chips are refreshed before the filters are disabled, and only for the
                // refresh-start action, not for load-more.
                filterFragment.refreshChips();
                filterFragment.setFiltersEnabled(false);
            }
            break;
            case "com.talvolia.broadcast.JOB_LIST_UPDATED":
                filterFragment.setFiltersEnabled(true);
                break;
            case "com.talvolia.broadcast.JOB_LIST_MORE_LOAD":
                filterFragment.setFiltersEnabled(false);
                break;
            case "com.talvolia.broadcast.JOB_LIST_MORE_LOADED":
                filterFragment.setFiltersEnabled(true);
                break;
        }
    }

}
