package converters;

import app.journeys.store.CacheType;

/**
 * Stores a CacheType in the cache column as its position in the enum. null stays null both ways.
 */
public final class Converters {

    public Integer cacheTypeToInt(final CacheType cacheType) {
        return cacheType == null ? null : cacheType.ordinal();
    }

    public CacheType intToCacheType(final Integer value) {
        return value == null ? null : CacheType.values()[value];
    }

}
