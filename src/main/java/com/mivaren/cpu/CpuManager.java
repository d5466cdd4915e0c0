package com.mivaren.cpu;

import android.content.Context;
import android.os.PowerManager;

import com.mivaren.context.Diag;

import java.util.HashMap;

/**
 * Keeps the CPU awake while work is in progress: one partial wake lock per reason, reference
 * counted, so nested acquire/release pairs for the same reason hold it until the last release.
 */
public class CpuManager {
    private static final String LOG_AREA = "CpuManager";

    private final PowerManager pm;
    private final HashMap<String, PowerManager.WakeLock> locks = new HashMap<>();

    public CpuManager(Context ctx) {
        pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
    }

    public synchronized void acquireLock(String reason) {
        PowerManager.WakeLock lock = locks.get(reason);
        if (lock == null) {
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_AREA + ":" + reason);
            lock.setReferenceCounted(true);
            locks.put(reason, lock);
        }
        lock.acquire();
    }

    /** A release without a matching acquire is logged and ignored. */
    public synchronized void releaseLock(String reason) {
        PowerManager.WakeLock lock = locks.get(reason);
        if (lock == null || !lock.isHeld()) {
            Diag.w(LOG_AREA, "Release of a lock not held: " + reason);
            return;
        }
        lock.release();
        if (!lock.isHeld()) {
            locks.remove(reason);
        }
    }
}
