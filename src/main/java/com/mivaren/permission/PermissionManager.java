/*
 * Base for permission watchers: a subclass supplies the check and a label, and this class caches
 * the last result and tells listeners when a re-check finds it changed. Nothing here polls, so
 * callers must invoke checkPermission.
 */
package com.mivaren.permission;

import android.content.Context;

import com.mivaren.context.Diag;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

public abstract class PermissionManager {
    private static String LOG_AREA = "PermissionManager";

    public WeakReference<Context> wContext;
    private final HashSet<PermissionListener> listeners;
    private final ReentrantLock lock = new ReentrantLock();
    private boolean permissionGranted;

    /**
     * wContext is set first because isGranted and type are subclass code that run in this
     * constructor and may read it.
     */
    public PermissionManager(Context context) {
        this.wContext = new WeakReference<>(context);
        this.permissionGranted = isGranted();
        listeners = new HashSet<>();
        Diag.i(LOG_AREA, type() + " permission initial state: " + permissionGranted);
    }

    abstract public boolean isGranted();

    abstract public String type();

    public void checkPermission() {
        boolean isPermissionGranted = isGranted();
        // E.g. a cached false and a new check of true logs, stores true, then notifies from a copy
        // taken under the lock, so callbacks may register or unregister during the loop.
        if (this.permissionGranted != isPermissionGranted) {
            Diag.i(LOG_AREA, type() + " permission: " + isPermissionGranted);
            this.permissionGranted = isPermissionGranted;
            HashSet<PermissionListener> snapshot;
            lock.lock();
            try {
                snapshot = new HashSet<>(listeners);
            } finally {
                lock.unlock();
            }
            for (PermissionListener listener : snapshot) {
                listener.onPermissionUpdate(this, isPermissionGranted);
            }
        }
    }

    /**
     * The listener hears the current state once, changed or not, before it joins the set.
     */
    public void register(PermissionListener listener) {
        // Update initial state
        listener.onPermissionUpdate(this, this.isGranted());

        lock.lock();
        listeners.add(listener);
        lock.unlock();
    }

    public void unregister(PermissionListener listener) {
        lock.lock();
        listeners.remove(listener);
        lock.unlock();
    }
}
