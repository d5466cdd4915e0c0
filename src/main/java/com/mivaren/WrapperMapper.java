package com.mivaren;

import com.mivaren.context.Diag;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.IdentityHashMap;

/**
 * The engine is given a wrapper of each app listener rather than the listener itself: the wrapper
 * forwards every call, and an exception the app's code throws is logged instead of reaching the
 * engine. The mapper remembers the wrapper of each listener, so unregistering with the same
 * listener finds the wrapper that was registered.
 */
public class WrapperMapper {
    private static final String LOG_AREA = "WrapperMapper";

    private final IdentityHashMap<Object, Object> wrappers = new IdentityHashMap<>();

    /** The wrapper of `listener`, made on the first call and the same one after. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T Wrap(Class<T> type, final T listener) {
        Object wrapper = wrappers.get(listener);
        if (wrapper == null) {
            wrapper = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // equals, hashCode and toString are the wrapper's own, by identity.
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return proxy == args[0];
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            default:
                                return "Wrapper{" + listener + "}";
                        }
                    }
                    try {
                        return method.invoke(listener, args);
                    } catch (InvocationTargetException e) {
                        Diag.e(LOG_AREA, "Listener " + listener + " threw in " + method.getName(), e.getCause());
                        return null;
                    }
                }
            });
            wrappers.put(listener, wrapper);
        }
        return (T) wrapper;
    }

    /** The wrapper of `listener`, forgotten from now on; null when it was never wrapped. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T Unwrap(T listener) {
        return (T) wrappers.remove(listener);
    }
}
