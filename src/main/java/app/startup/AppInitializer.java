/*
 * Holds one process-wide instance built on the application context; doInitialize walks dependency
 * lists depth first under a single static lock, using the caller's initializing set to detect
 * cycles and the results map to skip work already done.
 */
package app.startup;

import android.content.Context;
import android.os.Trace;

import androidx.annotation.NonNull;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.tracing.Tracing;

/**
 * Creates {@link Initializer}s once, after their dependencies, and keeps their results.
 */
public final class AppInitializer {

    public static volatile AppInitializer instance;

    public static final Object lock = new Object();

    public final Context context;

    public final HashSet<Class<?>> components;

    public final HashMap<Class<?>, Object> results;

    public AppInitializer(@NonNull Context context) {
        // The application context is kept, so the shared instance does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.components = new HashSet<>();
        this.results = new HashMap<>();
    }

    /**
     * Retrieves an instance of {@link AppInitializer}.
     */
    @NonNull
    public static AppInitializer getInstance(@NonNull Context context) {
        // Double-checked locking on the volatile field; only the first caller's context is used,
        // and later arguments are ignored.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public final <T> T doInitialize(@NonNull Class<? extends Initializer<?>> component, @NonNull Set<Class<?>> initializing) {
        // Nested calls for dependencies re-enter the same monitor, which Java allows for the
        // thread that already owns it.
        synchronized (lock) {
            boolean tracingEnabled = Tracing.isEnabled();
            try {
                if (tracingEnabled) {
                    Trace.beginSection(component.getSimpleName());
                }

                // Example: A lists B and B lists A. doInitialize(A) adds A and recurses into B,
                // which recurses into A and finds it in the set; that IllegalStateException is
                // then wrapped in StartupException by B's catch and again by A's.
                if (initializing.contains(component)) {
                    String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
                    throw new IllegalStateException(message);
                }

                Object result;
                if (!results.containsKey(component)) {
                    initializing.add(component);
                    try {
                        Initializer<?> initializer = component.getDeclaredConstructor().newInstance();
                        List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                        if (!dependencies.isEmpty()) {
                            for (Class<? extends Initializer<?>> clazz : dependencies) {
                                // Dependencies that already have results are skipped; every other
                                // one is created before this initializer's create runs.
                                if (!results.containsKey(clazz)) {
                                    doInitialize(clazz, initializing);
                                }
                            }
                        }
                        result = initializer.create(context);
                        initializing.remove(component);
                        results.put(component, result);
                    } catch (Throwable t) {
                        throw new StartupException(t);
                    }
                } else {
                    result = results.get(component);
                }
                return (T) result;
            } finally {
                // Closes the section even when initialization throws, so trace sections stay
                // balanced.
                if (tracingEnabled) {
                    Trace.endSection();
                }
            }
        }
    }
}
