package app.wrapper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * An object behind a Binder, as the maps library's Binder calls pass views and marker tags
 * (its ObjectWrapper, which the app makes with new).
 */
public final class EventWrapper<T> extends IObjectWrapper.Stub {

    private final T wrapped;

    public EventWrapper(final T wrapped) {
        this.wrapped = wrapped;
    }

    public static <T> IObjectWrapper wrap(final T value) {
        return new EventWrapper<>(value);
    }

    /** The wrapped object; null for a null wrapper. */
    public static Object unwrap(final IObjectWrapper wrapper) {
        if (wrapper instanceof EventWrapper) {
            return ((EventWrapper<?>) wrapper).wrapped;
        }
        return wrapper == null ? null : ObjectWrapper.unwrap(wrapper);
    }
}
