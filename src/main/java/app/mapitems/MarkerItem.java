package app.mapitems;

import app.journeys.store.PointType;
import x2.BitmapCallback;

/**
 * The image of one place: a single marker, with the journey-stop icon of its type when icon is
 * set (a journey with one stop) or a plain pin when it is null (a shared chat location).
 */
public final class MarkerItem extends MapItem {

    public final double latitude;

    public final double longitude;

    public final PointType icon;

    public final long zIndex;

    public MarkerItem(final double latitude,
                      final double longitude,
                      final PointType icon,
                      final long zIndex,
                      final int width,
                      final int height,
                      final BitmapCallback callback) {
        super("marker_" + latitude + "_" + longitude + "_" + icon + "_" + zIndex + "_" + width + "x" + height,
                width, height, callback);
        this.latitude = latitude;
        this.longitude = longitude;
        this.icon = icon;
        this.zIndex = zIndex;
    }
}
