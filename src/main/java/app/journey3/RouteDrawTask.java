/*
 * Posted by RouteQueryCallback through the fragment's handler with the list of routes from a
 * finished query. When the query is still the fragment's current one, it draws the first route as
 * a polyline and stores its distance, duration, step addresses and points in routeState. It then
 * shows the formatted distance, duration and the save button. An empty result or a route with
 * fewer than two points instead collapses the save layout and shows an error.
 */
package app.journey3;

import android.view.View;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Point;
import com.mivaren.context.Route;

import java.util.ArrayList;
import java.util.List;

import app.service.DistanceFormatter;
import app.map.delegate.MapPointUtils;
import compat.DrawableLoader;
import app.util.TimeFormatter;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Draws the first returned route on the map and shows its distance and duration
 * if the request is still the current one, or resets the save layout and reports
 * an error when no usable route came back.
 */
public final class RouteDrawTask implements Runnable {

    public final RouteQueryCallback handler;
    public final ArrayList routes;

    public RouteDrawTask(RouteQueryCallback handler, ArrayList routes) {
        this.handler = handler;
        this.routes = routes;
    }

    @Override
    public void run() {
        // requestTime was captured when the query was issued. If routeState.requestId has changed
        // since, a newer request owns the screen, so this result is ignored silently, with no
        // drawing and no error.
        if (handler.requestTime != handler.owner.routeState.requestId) return;

        if (routes.isEmpty()) {
            handler.owner.animateSaveLayout(false);
            MapPointUtils.showError(handler.owner.getContext());
            return;
        }

        Route route = (Route) routes.get(0);
        List<Point> points = route.MapPoints();
        // A polyline needs at least two points, so a route with none or one is treated like an
        // empty result.
        if (points == null || points.size() < 2) {
            handler.owner.animateSaveLayout(false);
            MapPointUtils.showError(handler.owner.getContext());
            return;
        }

        PolylineOptions opts = new PolylineOptions();
        opts.addAll(MapPointUtils.toLatLngList(points));
        opts.width(10.0f);
        opts.color(DrawableLoader.loadColor(handler.owner.getContext(), R.color.blue_2));
        handler.owner.googleMap.addPolyline(opts);

        // The raw meters and duration are kept in routeState, while only the formatted strings go
        // to the views.
        handler.owner.routeState.totalDistance = route.DistanceMeters();
        handler.owner.routeState.totalTime = route.Duration();
        handler.owner.routeState.stepAddresses.addAll(handler.owner.addresses);
        handler.owner.routeState.coordinates.addAll(points);

        String distanceFormatted = DistanceFormatter.formatDistanceShort(
                handler.owner.getContext(), route.DistanceMeters());
        String durationFormatted = TimeFormatter.formatDuration(
                handler.owner.getContext(), route.Duration());

        AddJourneyFragment frag = handler.owner;
        frag.distanceText.setVisibility(View.VISIBLE);
        frag.distanceText.setText(distanceFormatted);
        frag.durationText.setVisibility(View.VISIBLE);
        frag.durationText.setText("(" + durationFormatted + ")");
        // Showing the save button and hiding saveProgress swaps the spinner for the button once a
        // route is drawn.
        frag.saveButton.setVisibility(View.VISIBLE);
        frag.saveProgress.setVisibility(View.GONE);
    }
}
