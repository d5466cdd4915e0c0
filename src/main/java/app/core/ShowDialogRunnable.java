/*
 * When run, shows the network error dialog over the held activity; dialogs need the UI thread, so
 * run it there.
 */
package app.core;

import android.app.Activity;

public final class ShowDialogRunnable implements Runnable {
    public final Activity activity;

    public ShowDialogRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Dialogs.showNetworkError(this.activity);
    }
}
