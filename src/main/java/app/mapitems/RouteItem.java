package app.mapitems;

import java.util.ArrayList;
import java.util.List;

import app.journeys.store.JourneyStop;
import x2.BitmapCallback;

/**
 * The image of a journey: its stops as numbered markers and its route points as a line. The key
 * changes with the journey's points, so an edited journey gets a new image.
 */
public final class RouteItem extends MapItem {

    public final ArrayList<JourneyStop> stops;

    public final ArrayList<JourneyStop> points;

    public RouteItem(final String journeyId,
                     final int width,
                     final int height,
                     final List<JourneyStop> stops,
                     final List<JourneyStop> points,
                     final BitmapCallback callback) {
        super("route_" + journeyId + "_" + width + "x" + height + "_"
                        + Integer.toHexString(31 * stops.hashCode() + points.hashCode()),
                width, height, callback);
        this.stops = new ArrayList<>(stops);
        this.points = new ArrayList<>(points);
    }
}
