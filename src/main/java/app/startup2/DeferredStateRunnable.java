/*
 * Runs a deferred engine restart on the application, always with force true, reset false and no
 * completion listener, then clears the application's pendingRestart field once restartEngine
 * returns.
 */
package app.startup2;

import com.talvolia.common.BWApplication;

public final class DeferredStateRunnable implements Runnable {
    public final boolean forceFlag;
    public final BWApplication mainListener;
    public final boolean resetFlag;

    public DeferredStateRunnable(BWApplication mainListener) {
        this.mainListener = mainListener;
        this.forceFlag = true;
        this.resetFlag = false;
    }

    @Override
    public final void run() {
        this.mainListener.restartEngine(this.forceFlag, this.resetFlag, null);
        this.mainListener.pendingRestart = null;
    }
}
