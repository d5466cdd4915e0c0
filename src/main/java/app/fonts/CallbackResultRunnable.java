/*
 * Runnable that passes the stored result, possibly null, to the stored callback's a method;
 * CallableResultTask posts it to a handler.
 */
package app.fonts;

import app.pool.a_2;

public final class CallbackResultRunnable implements Runnable {
    public final a_2 callback;
    public final Object result;

    public CallbackResultRunnable(a_2 callback, Object obj) {
        this.callback = callback;
        this.result = obj;
    }

    @Override
    public final void run() {
        this.callback.a(this.result);
    }
}
