package app.legacy;

import app.journey.JourneyManager;

@Deprecated
public final class LegacyHolder {
    /**
     * Static and mutable; every reader sees whatever JourneyManager was assigned last, or null if
     * none was.
     */
    public static JourneyManager delegate;
}
