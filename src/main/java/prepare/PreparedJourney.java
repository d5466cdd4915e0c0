package prepare;

/**
 * Answer of JourneyDao.prepareJourney, which the journeys store does not serve (it throws).
 */
public final class PreparedJourney {
}
