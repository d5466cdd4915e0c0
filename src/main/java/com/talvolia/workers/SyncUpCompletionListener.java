/*
 * Completes the sync-up worker's future when the sync-up manager reports back, logging "done" and
 * setting a success result on both success and failure, so neither outcome is reported as a failed
 * job.
 */
package com.talvolia.workers;

import androidx.work.ListenableWorker;

import com.mivaren.context.Diag;

import futures.ResultFuture;
import app.service.SyncUpManager;

public final class SyncUpCompletionListener implements SyncUpManager.SyncUpCallback {
    public final ResultFuture callback;

    @Override
    public final void onSuccess() {
        Diag.i("SyncUpWorker", "done");
        this.callback.set(new ListenableWorker.Result.Success());
    }

    @Override
    public final void onFail() {
        Diag.i("SyncUpWorker", "done");
        this.callback.set(new ListenableWorker.Result.Success());
    }

    public SyncUpCompletionListener(ResultFuture callback) {
        this.callback = callback;
    }
}
