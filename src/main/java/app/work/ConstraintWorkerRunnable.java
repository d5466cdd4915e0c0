/*
 * Under a lock on the worker's field e, calls the worker's b() when its flag f is set, and
 * otherwise passes the stored future to g.l.
 */
package app.work;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import futures.ResultFuture;

public final class ConstraintWorkerRunnable implements Runnable {
    public final ConstraintTrackingWorker worker;
    public final ResultFuture request;

    public ConstraintWorkerRunnable(ConstraintTrackingWorker worker, ResultFuture request) {
        this.worker = worker;
        this.request = request;
    }


    @Override
    public final void run() {
        // Holding the lock makes reading f and the chosen call a single step with respect to other
        // code that synchronizes on e.
        synchronized(this.worker.e){
            if (this.worker.f) {
                this.worker.b();
            } else {
                this.worker.g.l(this.request);
            }

        }

    }
}
