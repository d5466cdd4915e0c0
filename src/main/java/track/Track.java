package track;

/**
 * Track handed to JourneyPointDao.insertTrack, which the journeys store does not serve (it throws).
 */
public final class Track {
}
