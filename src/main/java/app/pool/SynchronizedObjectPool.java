/*
 * A capacity-12 object pool whose pop and release each hold the instance's lock, so release's
 * duplicate check and store never interleave with another call.
 */
package app.pool;

public final class SynchronizedObjectPool<T> extends ObjectPool<T> {
    public final Object lock = new Object();

    public SynchronizedObjectPool() {
        super(12);
    }

    @Override
    public T pop() {
        synchronized (this.lock) {
            return (T) super.pop();
        }
    }

    @Override
    public boolean release(T o) {
        synchronized (this.lock) {
            return super.release(o);
        }
    }
}
