/*
 * Handles a one-shot fence query by storing every returned fence under the single-cache type
 * through JourneyManager.saveFences.
 */
package app.journey;

import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

import app.journeys.store.CacheType;

/**
 * Stores fences returned by a query in the single cache.
 */
public final class JourneyFetchHandler implements QueryHandler {

    public final JourneyManager manager;

    public final JourneyManager.ResultCallback callback;

    public JourneyFetchHandler(final JourneyManager manager)
    {
        this.manager = manager;
        this.callback = null;
    }

    @Override
    public void Result(Object fences) {
        // The reply is saved before any callback is told, so the database tasks are already queued
        // when it runs.
        JourneyManager.saveFences(manager, (ArrayList) fences, CacheType.__single_cache__);
        if (callback != null) {
            callback.onResult(true);
        }
    }

    @Override
    public void OnFail(int code, String info) {
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
