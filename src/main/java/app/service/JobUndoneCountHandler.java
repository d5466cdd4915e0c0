/*
 * Takes the undone-jobs count from the context library, stores it on the JobRepository and
 * announces it with a JOB_UNDONE_UPDATE broadcast; a failed query changes nothing.
 */
package app.service;

import android.content.Intent;

import com.mivaren.context.QueryHandlerCount;

public final class JobUndoneCountHandler implements QueryHandlerCount {
    public final JobRepository undoneJobs;
    public JobUndoneCountHandler(final JobRepository param1)
    { super();
        this.undoneJobs = param1; }
    
    @Override
    public final void OnFail(final int count, final String message) {}

    @Override
    public final void Result(final int count) {
        JobRepository ref = this.undoneJobs;
        // The count is stored before the broadcast, so a receiver reading lastUpdate sees the new
        // value.
        ref.lastUpdate = count;
        ref.broadcaster.send(new Intent("com.talvolia.broadcast.JOB_UNDONE_UPDATE"));
    }
}
