/*
 * Links client config loading to the launch chain: success continues with fetchRegions on the same
 * fetcher and listener, and an error goes straight to the listener, which ends the chain.
 */
package app.service;

public final class OrganizationFetchCallback implements AccountManager.AccountListener {
    public final LaunchDataFetcher fetcher;
    public final LaunchDataFetcher.LaunchResultListener callback;

    @Override
    public final void onSuccess() {
        this.fetcher.fetchRegions(this.callback);
    }

    @Override
    public final void onError(String error) {
        this.callback.onError(error);
    }

    public OrganizationFetchCallback(LaunchDataFetcher fetcher, LaunchDataFetcher.LaunchResultListener callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }
}
