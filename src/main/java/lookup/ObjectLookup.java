package lookup;

/**
 * Answer of JourneyPointDao.queryByObject, which the journeys store does not serve (it throws).
 */
public final class ObjectLookup {
}
