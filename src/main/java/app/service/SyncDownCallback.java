/*
 * Ends the sync down chain by passing its success or error straight to the launch listener, so a
 * finished sync completes the launch.
 */
package app.service;

public final class SyncDownCallback implements SyncStateService.SyncStateCallback {
    public final LaunchDataFetcher.LaunchResultListener callback;

    public final void onSuccess() {
        this.callback.onSuccess();
    }

    public final void onError(String error) {
        this.callback.onError(error);
    }

    public SyncDownCallback(LaunchDataFetcher.LaunchResultListener callback) {
        this.callback = callback;
    }
}
