package query;

/**
 * Query handed to JourneyPointDao's generic look-ups, which the journeys store does not serve (they throw).
 */
public final class Query {
}
