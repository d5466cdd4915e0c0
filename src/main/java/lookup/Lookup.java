package lookup;

/**
 * Answer of JourneyPointDao.queryByKey, which the journeys store does not serve (it throws).
 */
public final class Lookup {
}
