/*
 * Passes launch results on to the wrapped listener unchanged, first logging any error message
 * under the FetchDataService tag so launch errors are logged before they reach the caller.
 */
package app.service;

import app.ui.LogHelper;

public final class LaunchResultWrapper implements LaunchDataFetcher.LaunchResultListener {
    public final LaunchDataFetcher.LaunchResultListener callback;

    @Override
    public final void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public final void onError(String message) {
        LogHelper.log("fetchDataForLaunch error:", message, "FetchDataService");
        callback.onError(message);
    }

    public LaunchResultWrapper(LaunchDataFetcher.LaunchResultListener callback) {
        this.callback = callback;
    }
}
