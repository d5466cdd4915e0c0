/*
 * A Runnable that passes a captured list of job logs to JobLogsFragment.showJobLogs, so the update
 * can be queued and run later.
 */
package app.ui2;

import java.util.List;

public final class JobLogsUpdater implements Runnable {

    public final JobLogsFragment fragment;
    public final List items;

    public JobLogsUpdater(JobLogsFragment fragment, List items) {

        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void run() {

        this.fragment.showJobLogs(this.items);
    }
}
