package app.settings.store;

/**
 * getInstance in MivarenPrefs returns this type, so callers cast to reach other methods.
 */
public interface LongStore {
    long getNextUpdateNotification();
    void putLong2(final String key, final long value);
}
