/*
 * Holds the runnable that created it and the FORCED target mode, and is handed as the
 * RestartCallback to the MonitorDialogTask that MonitorToggleRunnable starts.
 */
package com.talvolia.activities;

import com.talvolia.workers.MonitorModeWorker2;

import app.core.DriveMonitor;

public final class MonitorToggleCallback implements MonitorModeWorker2.RestartCallback
{
    public final MonitorToggleRunnable parent;
    public final DriveMonitor.MonitorMode mode;

    public MonitorToggleCallback(MonitorToggleRunnable parent, DriveMonitor.MonitorMode mode)
    {
        this.parent = parent;
        this.mode = mode;
    }
}
