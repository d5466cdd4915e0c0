package app.journeys.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A stored journey point as the journey cards show it: a stop in the card's list, a pin on its
 * map tile, or a point of its route line. Equal when every value is equal, so the stop list can
 * tell changed rows.
 */
public final class JourneyStop {

    public final double latitude;

    public final double longitude;

    public final PointType pointType;

    public final long index;

    public final String address;

    public JourneyStop(final JourneyPointEntity point) {
        this.latitude = point.lat;
        this.longitude = point.lng;
        this.pointType = point.type;
        this.index = point.idx;
        this.address = point.address;
    }

    /** The points in the order given. */
    public static List<JourneyStop> of(final List<JourneyPointEntity> points) {
        final List<JourneyStop> stops = new ArrayList<>(points.size());
        for (final JourneyPointEntity point : points) {
            stops.add(new JourneyStop(point));
        }
        return stops;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JourneyStop)) {
            return false;
        }
        final JourneyStop other = (JourneyStop) o;
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0
                && pointType == other.pointType
                && index == other.index
                && Objects.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(latitude, longitude, pointType, index, address);
    }

}
