/*
 * Tracks the resumed activity and the number of started activities, and tells the registered
 * StartupStep components when that count leaves or reaches zero. The count changes under lock.
 * Going from 0 to 1 calls onAttach on each live component, and dropping back to 0 calls onStart,
 * walking the list from its end.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.startup2.StartupStep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set when a FragmentActivity resumes, and cleared only when that same activity pauses; it
     * stays null while the resumed activity is no FragmentActivity.
     */
    public FragmentActivity currentActivity = null;
    /** The parts told when the app comes to the foreground or leaves it (the chat service). */
    public final ArrayList<WeakReference<StartupStep>> components = new ArrayList<>();
    public final Object lock = new Object();
    /**
     * Started but not yet stopped activities; a value above zero means the app is in the
     * foreground.
     */
    public int startedCount = 0;

    public final boolean isInForeground() {
        boolean inForeground;
        synchronized (this.lock) {
            inForeground = this.startedCount > 0;
        }
        return inForeground;
    }

    @Override // android.app.Application
    public void onCreate() {
        // Registering itself is what drives the count and currentActivity through the callbacks
        // below.
        registerActivityLifecycleCallbacks(this);
        super.onCreate();
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        if (activity == this.currentActivity) {
            this.currentActivity = null;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        if (activity instanceof FragmentActivity) {
            this.currentActivity = (FragmentActivity) activity;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        synchronized (this.lock) {
            int previousCount = this.startedCount;
            this.startedCount = previousCount + 1;
            if (previousCount == 0) {
                // Walks backward and skips any step whose weak reference has been cleared.
                for (int size = this.components.size() - 1; size >= 0; size--) {
                    StartupStep startupStep = this.components.get(size).get();
                    if (startupStep != null) {
                        startupStep.onAttach(this);
                    }
                }
            }
            activity.toString();
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        synchronized (this.lock) {
            int newCount = this.startedCount - 1;
            this.startedCount = newCount;
            // Only the drop to zero notifies. When one activity opens another, the new one starts
            // before the old one stops, so the count goes 1, 2, 1 and nothing is sent.
            if (newCount == 0) {
                for (int size = this.components.size() - 1; size >= 0; size--) {
                    StartupStep startupStep = this.components.get(size).get();
                    if (startupStep != null) {
                        startupStep.onStart();
                    }
                }
            }
            activity.toString();
        }
    }
}
