/*
 * Chains a collection lookup into a fence refresh: when the lookup reports a collection, it
 * fetches the trip fences and hands the outer callback to that fetch.
 */
package app.journey;

/**
 * Fetches the trip fences once the collection lookup succeeded.
 */
public final class JourneyRefreshCallback implements JourneyManager.ResultCallback {

    public final JourneyManager manager;

    public final JourneyManager.ResultCallback callback;

    public JourneyRefreshCallback(final JourneyManager manager,
                                  final JourneyManager.ResultCallback callback)
    {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean hasCollection) {
        if (hasCollection) {
            manager.fetchFences(callback);
        } else if (callback != null) {
            // Without a collection no fetch is made; the outer callback gets false.
            callback.onResult(false);
        }
    }
}
