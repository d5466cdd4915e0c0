package model;

/**
 * Journey handed to JourneyDao.prepareJourney, which the journeys store does not serve (it throws).
 */
public final class Journey {
}
