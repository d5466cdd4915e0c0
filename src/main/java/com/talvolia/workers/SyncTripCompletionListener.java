/*
 * Completes the trip-sync worker's future when trip removal reports back, logging "done" and
 * setting a success result on both success and error, so the error message is ignored.
 */
package com.talvolia.workers;

import androidx.work.ListenableWorker;

import com.mivaren.context.Diag;

import futures.ResultFuture;
import app.service.TripService;

public final class SyncTripCompletionListener implements TripService.TripActionCallback {
    public final ResultFuture callback;

    @Override
    public final void onSuccess() {
        Diag.i("SyncTripWorker", "done");
        this.callback.set(new ListenableWorker.Result.Success());
    }

    @Override
    public final void onError(String errorMessage) {
        Diag.i("SyncTripWorker", "done");
        this.callback.set(new ListenableWorker.Result.Success());
    }

    public SyncTripCompletionListener(ResultFuture callback) {
        this.callback = callback;
    }
}
