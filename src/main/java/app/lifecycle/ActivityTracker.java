package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.service.JobStore;

import java.lang.ref.WeakReference;

/**
 * Service 30: follows the app's activities through the lifecycle callbacks that ServiceFactory
 * registers it for. It knows which activity is resumed (held weakly, so a finished screen is not
 * kept alive) and how many are started, which tells whether the app is in the foreground.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks, JobStore {
    public WeakReference<Activity> resumedActivity = new WeakReference<>(null);
    public int startedCount = 0;

    /** The activity on screen, or null between a pause and the next resume. */
    public synchronized Activity getResumedActivity() {
        return this.resumedActivity.get();
    }

    public synchronized boolean isInForeground() {
        return this.startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        this.startedCount++;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        this.resumedActivity = new WeakReference<>(activity);
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // Another activity may already have resumed; only the paused one is forgotten.
        if (this.resumedActivity.get() == activity) {
            this.resumedActivity = new WeakReference<>(null);
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (this.startedCount > 0) {
            this.startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
