package app.legacy;

import app.journeys.store.JourneyStore;

@Deprecated
public final class LegacyHolder {
    /**
     * Static and mutable; every reader sees whatever JourneyStore was assigned last, or null if
     * none was.
     */
    public static JourneyStore delegate;
}
