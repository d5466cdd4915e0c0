package com.mivaren.context;

import java.util.ArrayList;

/**
 * The locations the engine records: a listener for each new one, and a query of those recorded in
 * a time window. Like the other facades it goes through EngineManager, so nothing happens in
 * UNMONITORED mode and a listener hears RegisterFailed(1) while no engine runs.
 */
public class LocationManager {

    public static void RegisterLocationListener(LocationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        EngineManager.RegisterLocationListener(listener);
    }

    public static void UnregisterLocationListener(LocationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        EngineManager.UnregisterLocationListener(listener);
    }

    /**
     * At most `limit` locations recorded between the two times (epoch milliseconds), newest
     * first.
     */
    public static void QueryLocations(long startMs, long endMs, int limit, QueryHandler<ArrayList<Location>> h) {
        EngineManager.QueryLocations(startMs, endMs, limit, h);
    }
}
