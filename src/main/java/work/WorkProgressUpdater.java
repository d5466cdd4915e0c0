/*
 * Implements WorkManager's ProgressUpdater by keeping a WorkDatabase and a TaskExecutor and
 * passing each updateProgress call to WorkManager's internal updater of the same name, which it
 * builds from those two.
 */
package work;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Logger;
import androidx.work.ProgressUpdater;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public final class WorkProgressUpdater implements ProgressUpdater {
    public static final String TAG = Logger.tagWithPrefix("WorkProgressUpdater");
    public final WorkDatabase workDatabase;
    public final TaskExecutor taskExecutor;

    public WorkProgressUpdater(WorkDatabase database, TaskExecutor taskExecutor) {
        workDatabase = database;
        this.taskExecutor = taskExecutor;
    }

    /** Stores a running work's progress through WorkManager's own updater, which does that work. */
    @Override
    public ListenableFuture<Void> updateProgress(Context context, UUID id, Data data) {
        // A fresh internal updater is built on every call, and its future is returned unchanged,
        // so callers see its completion or failure directly.
        return new androidx.work.impl.utils.WorkProgressUpdater(workDatabase, taskExecutor).updateProgress(context, id, data);
    }
}
