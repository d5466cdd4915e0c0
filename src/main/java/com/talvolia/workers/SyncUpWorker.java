/*
 * WorkManager worker that runs one sync-up pass. startWork passes a SyncUpCompletionListener
 * wrapping a fresh future to runSyncUp and returns that future, which completes with success once
 * the manager calls back.
 */
package com.talvolia.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.mivaren.context.Diag;

import futures.ResultFuture;
import app.service.ServiceFactory;
import app.service.SyncUpManager;

public class SyncUpWorker extends ListenableWorker {
    public SyncUpWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public final ListenableFuture<Result> startWork() {
        Diag.i("SyncUpWorker", "startWork");
        ResultFuture<Result> callback = new ResultFuture<Result>();
        SyncUpManager syncUpManager = (SyncUpManager) ServiceFactory.getInstance(this.getApplicationContext()).getService(19);
        // The returned future only completes when runSyncUp calls the listener.
        syncUpManager.runSyncUp(new SyncUpCompletionListener(callback));
        return callback;
    }

    @Override
    public final void onStopped() {
        Diag.i("SyncUpWorker", "onStopped");
        super.onStopped();
    }
}
