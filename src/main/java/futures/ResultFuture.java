package futures;

import androidx.concurrent.futures.AbstractResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A future that a worker returns from startWork and completes later, from a listener, with set
 * (or with the outcome of another future).
 */
public final class ResultFuture<V> extends AbstractResolvableFuture<V> {
    @Override
    public boolean set(V value) {
        return super.set(value);
    }

    @Override
    public boolean setFuture(ListenableFuture<? extends V> future) {
        return super.setFuture(future);
    }
}
