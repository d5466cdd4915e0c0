/*
 * Holds one row of the journey table: id, name, distance, duration, a sort position and a mutable
 * cache group.
 */
package app.journeys.store;

public final class JourneyEntity {

    public final String id;

    public final String name;

    public final double distance;

    public final long duration;

    /**
     * Stored in the idx column and used to order journeys, highest first, in observeByCacheType.
     */
    public final long sortIndex;

    public CacheType cacheType;

    public JourneyEntity(final String id,
                         final String name,
                         final double distance,
                         final long duration,
                         final long sortIndex,
                         final CacheType cacheType) {
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.duration = duration;
        this.sortIndex = sortIndex;
        this.cacheType = cacheType;
    }

    /**
     * Compares sortIndex, duration, distance and name, ignoring id and cacheType; name must be
     * non-null, because equals is called on it.
     */
    public final boolean sameValuesAs(final JourneyEntity journey) {
        return sortIndex == journey.sortIndex
                && duration == journey.duration
                && distance == journey.distance
                && name.equals(journey.name);
    }

}
