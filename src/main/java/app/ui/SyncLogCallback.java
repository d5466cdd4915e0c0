/*
 * Logs a launch-data sync result under tag DeepLinkActivity: "sync OK", or "sync KO:" followed by
 * the error.
 */
package app.ui;

import com.mivaren.context.Diag;

import app.service.LaunchDataFetcher;

public final class SyncLogCallback implements LaunchDataFetcher.LaunchResultListener {
    @Override
    public void onSuccess() {
        Diag.d("DeepLinkActivity", "sync OK");
    }

    @Override
    public void onError(String str) {
        LogHelper.log("sync KO:", str, "DeepLinkActivity");
    }
}
