/*
 * Reacts to the engine start result for the launcher. On success it logs and asks the launch data
 * fetcher service to check the init data, passing a LauncherInitListener that continues the
 * startup flow. On failure it logs and posts an error runnable to the UI thread, but only if the
 * activity is still alive.
 */
package app.ui;

import com.talvolia.activities.LauncherActivity;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

import app.service.LaunchDataFetcher;

public final class LauncherStartListener
        implements CompletionListener {
    public final LauncherActivity activity;

    public LauncherStartListener(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnFail(final int resultCode, final String error) {
        LogHelper.log("startEngine KO:", error, "LauncherActivity");
        if (this.activity.isActivityAlive) {
            this.activity.runOnUiThread(new LaunchErrorRunnable(this.activity, error, 0));
        }
    }

    @Override
    public void OnSuccess() {
        Diag.d("LauncherActivity", "startEngine OK");
        Diag.d("LauncherActivity", "checkInitData");
        ((LaunchDataFetcher) this.activity.getServiceHub().getService(24)).checkInitData(new LauncherInitListener(this.activity));
    }

}
