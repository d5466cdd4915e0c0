/*
 * Receives one page of job logs, converts the usable entries to BWJobLog and hands them to the job
 * logs screen, which is held behind a weak reference. Entries of unknown type, add-task-value
 * entries and entries without a job are dropped. If nothing remains, or the query fails, the
 * screen shows its empty state; if the screen is already gone, the results are discarded.
 */
package app.service;

import app.ui2.JobLogsFragment;
import app.ui2.JobLogsUpdater;
import app.ui2.WeakFragmentCallback;
import com.talvolia.datamodel.BWJobLog;
import com.mivaren.context.JobLog;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class JobLogQueryHandler implements PaginatedQueryHandler {
    public final JobRepository.JobSelectionListener val$listener;

    @Override
    public final void OnFail(int i, String str) {
        String.valueOf(22);
        String.valueOf(i);
        if (this.val$listener != null) {
            String.valueOf(22);
            String.valueOf(i);
            // The cast requires every listener passed in to be a WeakFragmentCallback; any other
            // type throws ClassCastException here.
            JobLogsFragment jobLogsFragment = ((WeakFragmentCallback) this.val$listener).reference.get();
            if (jobLogsFragment != null) {
                jobLogsFragment.showEmptyState(true);
            }
        }
    }

    @Override
    public final void Result(int i, int i2, int i3, Object obj) {
        ArrayList arrayList = (ArrayList) obj;
        Objects.toString(arrayList);
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            JobLog jobLog = (JobLog) it.next();
            if (!(jobLog.Type() == JobLog.Type._unknown_ || jobLog.Type() == JobLog.Type._addTaskValue_ || jobLog.Job() == null)) {
                arrayList2.add(BWJobLog.newInstance(jobLog));
            }
        }
        if (this.val$listener != null) {
            JobLogsFragment jobLogsFragment = ((WeakFragmentCallback) this.val$listener).reference.get();
            if (jobLogsFragment != null) {
                // Filled results reach the UI thread through runOnUiThreadSafe as a
                // JobLogsUpdater; for example, 5 logs with 2 of unknown type leave 3 to show.
                if (arrayList2.size() > 0) {
                    jobLogsFragment.runOnUiThreadSafe(new JobLogsUpdater(jobLogsFragment, arrayList2));
                } else {
                    jobLogsFragment.showEmptyState(true);
                }
            }
        }
    }

    public JobLogQueryHandler(JobRepository.JobSelectionListener jobSelectionListener) {
        this.val$listener = jobSelectionListener;
    }
}
