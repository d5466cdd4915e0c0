package app.map.delegate;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.aware360.iDriveAware.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.color.MaterialColors;
import com.mivaren.context.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that the shrunk build kept in one class: SDK points as map coordinates, the
 * corners of a set of points, theme colours of the material check box, and the error toast that
 * failed saves and look-ups show (called under several names).
 */
public final class MapPointUtils {

    private MapPointUtils() {
    }

    public static LatLng toLatLng(final Point point) {
        return new LatLng(point.Latitude(), point.Longitude());
    }

    public static List<LatLng> toLatLngList(final List<Point> points) {
        final List<LatLng> list = new ArrayList<>(points.size());
        for (final Point point : points) {
            list.add(toLatLng(point));
        }
        return list;
    }

    /**
     * The south-west and north-east corners of the box around the points, in that order; none for
     * no points.
     */
    public static List<Point> getBoundingPoints(final List<Point> points) {
        final List<Point> corners = new ArrayList<>(2);
        if (points == null || points.isEmpty()) {
            return corners;
        }
        double south = 90, west = 180, north = -90, east = -180;
        for (final Point point : points) {
            south = Math.min(south, point.Latitude());
            north = Math.max(north, point.Latitude());
            west = Math.min(west, point.Longitude());
            east = Math.max(east, point.Longitude());
        }
        corners.add(new Point(south, west));
        corners.add(new Point(north, east));
        return corners;
    }

    /** overlay laid over background at the given opacity (1 is overlay alone). */
    public static int blendColors(final int background, final int overlay, final float ratio) {
        return MaterialColors.layer(background, overlay, ratio);
    }

    /** The colour that the view's theme gives the attribute. */
    public static int getThemeColor(final View view, final int attribute) {
        return MaterialColors.getColor(view, attribute);
    }

    /** Tells the user that the action failed. A detached caller (null context) shows nothing. */
    public static void showError(final Context context) {
        if (context != null) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    // The same error toast, under the names its callers use.

    public static void showFailure(final Context context) {
        showError(context);
    }

    public static void notifyUpdate(final Context context) {
        showError(context);
    }

    public static void refreshMapData(final Context context) {
        showError(context);
    }

    public static void refresh(final Context context) {
        showError(context);
    }

    public static void clear(final Context context) {
        showError(context);
    }

    public static void refreshMapPoints(final Context context) {
        showError(context);
    }

    public static void reportFailure(final Context context) {
        showError(context);
    }

    public static void showNoRoute(final Context context) {
        showError(context);
    }
}
