/*
 * Runs a Callable on whichever thread executes this task, then posts the value to the stored
 * Handler so the callback receives it on that handler's thread.
 */
package app.fonts;

import android.os.Handler;

import app.pool.a_2;

import java.util.concurrent.Callable;

public final class CallableResultTask<T> implements Runnable {
    public Callable<T> callable;
    public a_2<T> callback;
    public Handler handler;

    public CallableResultTask(Handler handler, Callable<T> callable, a_2<T> callback) {
        this.callable = callable;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public final void run() {
        Object result = null;
        try {
            // If call throws, the exception is dropped and null is still delivered to the
            // callback.
            result = this.callable.call();
        } catch (Exception e) {
        }
        this.handler.post(new CallbackResultRunnable(this.callback, result));
    }
}
