/*
 * Holds the arguments for starting drive monitoring so the call can be run later as a Runnable;
 * run passes the start task's application, the monitor mode, the restart flag and the completion
 * listener unchanged to BWApplication.startMonitoring.
 */
package com.talvolia.common;

import app.core.DriveMonitor;

import com.mivaren.context.CompletionListener;

public final class ApplicationInitRunnable implements Runnable {
    public final BWApplication.ApplicationStartTask application;
    public final DriveMonitor.MonitorMode monitoringMode;
    public final boolean forceRestart;
    public final CompletionListener listener;


    public ApplicationInitRunnable(BWApplication.ApplicationStartTask a,
                                   DriveMonitor.MonitorMode mode,
                                   boolean restart,
                                   CompletionListener cl) {
        this.application = a;
        this.monitoringMode = mode;
        this.forceRestart = restart;
        this.listener = cl;
    }

    public final void run() {
        BWApplication.startMonitoring(this.application.bwApplication, this.monitoringMode, this.forceRestart, this.listener);
    }
}
