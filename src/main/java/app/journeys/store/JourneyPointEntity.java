package app.journeys.store;

/**
 * Row of JourneyPointEntity: one point of a journey, keyed by journey, type and idx. Route points
 * (type __route__) trace the road in idx order; the others are the journey's start, stops and end,
 * with the stop's address.
 */
public final class JourneyPointEntity {

    public final String journeyId;

    public final PointType type;

    public final long idx;

    public final double lat;

    public final double lng;

    public final String address;

    public JourneyPointEntity(final String journeyId,
                              final PointType type,
                              final long idx,
                              final double lat,
                              final double lng,
                              final String address) {
        this.journeyId = journeyId;
        this.type = type;
        this.idx = idx;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

}
