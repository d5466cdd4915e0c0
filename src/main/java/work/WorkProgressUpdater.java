package work;

import androidx.work.impl.WorkDatabase;

public final class WorkProgressUpdater implements o1.q_2 {
    /**
     * Keeps the work database and task executor given at construction; both fields are final.
     */
    public static final String TAG = o1.k_2.e("WorkProgressUpdater");
    public final WorkDatabase workDatabase;
    public final a2.a_2 taskExecutor;

    public WorkProgressUpdater(WorkDatabase database, a2.a_2 taskExecutor) {
        workDatabase = database;
        this.taskExecutor = taskExecutor;
    }
}
