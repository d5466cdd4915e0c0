package lookup;

/**
 * Answer of JourneyPointDao.queryBatch, which the journeys store does not serve (it throws).
 */
public final class Batch {
}
