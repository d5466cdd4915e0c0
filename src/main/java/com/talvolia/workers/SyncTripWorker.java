/*
 * WorkManager worker that removes old trips through the trip service. startWork hands a
 * RemoveOldTripsTask to the app's executor and returns a future at once;
 * SyncTripCompletionListener sets that future to success when the task reports back.
 */
package com.talvolia.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.mivaren.context.Diag;

import app.core.Executors;
import futures.ResultFuture;
import app.service.RemoveOldTripsTask;
import app.service.ServiceFactory;
import app.service.TripService;

public class SyncTripWorker extends ListenableWorker {
    public SyncTripWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public final ListenableFuture<Result> startWork() {
        Diag.i("SyncTripWorker", "startWork");
        // The job stays running until the listener sets this future, not until startWork returns.
        ResultFuture<Result> callback = new ResultFuture<Result>();
        TripService tripService = (TripService) ServiceFactory.getInstance(this.getApplicationContext()).getService(16);
        SyncTripCompletionListener listener = new SyncTripCompletionListener(callback);
        // Runs off the calling thread, so startWork does not wait on the removal.
        Executors.execute(new RemoveOldTripsTask(tripService, listener));
        return callback;
    }

    @Override
    public final void onStopped() {
        Diag.i("SyncTripWorker", "onStopped");
        super.onStopped();
    }
}
