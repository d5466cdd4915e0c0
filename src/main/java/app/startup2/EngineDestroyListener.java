/*
 * Continues application startup once the engine reports it was destroyed: it logs, then posts an
 * ApplicationInitRunnable carrying the start task, monitor mode, restart flag and completion
 * listener to the main handler of the application that owns the start task.
 */
package app.startup2;

import com.talvolia.common.ApplicationInitRunnable;
import com.talvolia.common.BWApplication;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.DestroyListener;
import com.mivaren.context.Diag;

import java.util.Objects;

import app.core.DriveMonitor;

public final class EngineDestroyListener implements DestroyListener {
    public final BWApplication.ApplicationStartTask startTask;
    public final DriveMonitor.MonitorMode engineState;
    public final boolean restart;
    public final CompletionListener listener;

    public EngineDestroyListener(BWApplication.ApplicationStartTask startTask, DriveMonitor.MonitorMode monitorMode, boolean z, CompletionListener completionListener) {
        this.startTask = startTask;
        this.engineState = monitorMode;
        this.restart = z;
        this.listener = completionListener;
    }

    @Override
    public final void OnDestroyed() {
        BWApplication.ApplicationStartTask startTask = this.startTask;
        // A null start task fails here with a NullPointerException before anything is logged or
        // posted.
        Objects.requireNonNull(startTask);
        Diag.d("BWApplication", "Engine Destroy OK");
        // Posting moves initialization off the destroy callback's thread onto the thread behind
        // mainHandler.
        startTask.this$0.mainHandler.post(new ApplicationInitRunnable(startTask, this.engineState, this.restart, this.listener));
    }
}
