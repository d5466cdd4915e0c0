/*
 * Completes the monitor worker's future once monitoring startup reports back, setting a success
 * result on both success and failure, so the job is reported as successful either way.
 */
package com.talvolia.workers;

import androidx.work.ListenableWorker;

import com.mivaren.context.CompletionListener;

import futures.ResultFuture;

public final class StartWorkCompletionListener implements CompletionListener {
    public final ResultFuture callback;

    @Override
    public final void OnSuccess() {
        this.callback.set(new ListenableWorker.Result.Success());
    }

    @Override
    public final void OnFail(int reason, String detail) {
        this.callback.set(new ListenableWorker.Result.Success());
    }

    public StartWorkCompletionListener(ResultFuture callback) {
        this.callback = callback;
    }
}
