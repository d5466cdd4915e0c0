/*
 * Drives a car marker and a tilted, heading-following map camera along a thinned copy of a route,
 * one segment per step. The constructor keeps points more than 50 m apart, builds the route's
 * bounds and adds the marker, setting routeReady only when all of that succeeds. Each
 * AnimationStepper run advances index, moves the marker and animates the camera to the segment's
 * end; the camera callback then posts the next run on the main-thread handler. Once animating is
 * cleared, the next run ends the chain, zooms out to the bounds after a full pass, and posts
 * onFinished.
 */
package app.core;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.aware360.iDriveAware.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivaren.context.Point;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import app.map.delegate.MapPointUtils;
import app.maputils.BitmapUtils;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import app.map.MapController;

import java.util.ArrayList;
import java.util.Objects;

public final class RouteCameraAnimator {
    public MapController map;
    public Marker marker;
    /**
     * Start of the current segment: each step moves the marker from route[index] to route[index +
     * 1].
     */
    public int index;
    /**
     * Set to route.size() - 3, so index + 1 never passes route.size() - 2.
     */
    public int lastIndex;
    /**
     * Bound to the main looper, so every step, retry and onFinished runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ArrayList<LatLng> route = new ArrayList<>();
    public boolean routeReady = false;
    /**
     * Guarded by this object's monitor; while it is true, each camera animation that ends
     * schedules another step.
     */
    public boolean animating;
    public int padding;
    /**
     * Box around the route's two bounding points, used with padding only for the zoom-out after a
     * full pass.
     */
    public LatLngBounds bounds;
    public Runnable onFinished;
    public AnimationStepper animator = new AnimationStepper();
    /**
     * Delay in ms before retrying a step after the camera animation was cancelled.
     */
    private static final int animationInterval = 200; //0.2 sec

    private final class AnimationStepper implements Runnable {
        @Override
        public void run() {
            index++;
            // Past the last segment the pass wraps to 0 and stops, so this run moves the marker
            // onto route[1] and then ends the chain.
            if (index > lastIndex) {
                index = 0;
                synchronized (RouteCameraAnimator.this) {
                    animating = false;
                }
            }
            final LatLng start = route.get(index);
            final LatLng end = route.get(index + 1);
            if (end == null) {
                throw new IllegalArgumentException("latlng cannot be null - a position is required.");
            }
            marker.setPosition(end);
            // When stopped mid-route, index is not 0, so onFinished is posted without the
            // zoom-out.
            if (!isAnimating()) {
                if (index == 0) {
                    CameraUpdate update = BitmapUtils.newLatLngBounds(bounds, padding);
                    map.animateCamera(update, 1000, null);
                }
                if (onFinished != null)
                    handler.post(onFinished);
                return;
            }
            // The first moving step, index 1, always takes the full 1000 ms regardless of
            // distance.
            boolean goSlow = index == 1;
            // The heading comes from the average of the previous 20 points toward the average of
            // the next 20, rather than from one short segment.
            LatLng currentLatLng = createAverageLatLng(index);
            Location location = new Location("mivaren");
            location.setLatitude(currentLatLng.latitude);
            location.setLongitude(currentLatLng.longitude);

            LatLng futureLatLng = createAverageLatLngForward(index);
            Location futureLocation = new Location("mivaren");
            futureLocation.setLatitude(futureLatLng.latitude);
            futureLocation.setLongitude(futureLatLng.longitude);

            // A fixed 20 degrees is added to that averaged bearing.
            float bearing = location.bearingTo(futureLocation) + 20f;

            CameraPosition cameraPosition = map.delegate.getCameraPosition();
            // Targets the segment's end point, keeps the current zoom and tilts to 90 degrees.
            CameraPosition pos = new CameraPosition(end, cameraPosition.zoom, 90f, bearing);
            float dist = getDistance(start.latitude, start.longitude, end.latitude, end.longitude);
            int animTime = 1000;
            // Example: a 300 m segment gives 100 + 300/6 = 150 ms; segments of 5,400 m or more hit
            // the 1000 ms cap.
            if (!goSlow)
                animTime = Math.min(animTime, 100 + (int) (dist / 6.0f));

            CameraUpdate positionUpdate = CameraUpdateFactory.newCameraPosition(pos);
            Objects.requireNonNull(positionUpdate, "null reference");
            MapController.AnimationCallback callback = new MapController.AnimationCallback() {
                @Override
                public void onCancel() {
                    // Removing first leaves a single pending retry even if several cancellations
                    // arrive before it runs.
                    handler.removeCallbacks(animator);
                    handler.postDelayed(animator, animationInterval);
                }

                @Override
                public void onFinish() {
                    // A finished animation chains straight into the next step with no delay.
                    handler.post(animator);
                }
            };
            map.animateCamera(positionUpdate, animTime, callback);
        }
    }

    // Haversine distance in meters
    private static float getDistance(double fromLat, double fromLng, double toLat, double toLng) {
        double dLat = Math.toRadians(toLat - fromLat);
        double dLng = Math.toRadians(toLng - fromLng);
        double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0)
                + Math.sin(dLng / 2.0) * (Math.sin(dLng / 2.0) * (Math.cos(Math.toRadians(toLat)) * Math.cos(Math.toRadians(fromLat))));
        // Uses an Earth radius of 6,371 km, so one degree of latitude gives about 111,195 m.
        return (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 6.371E06);
    }

    /**
     * Takes the mean of route[index] and the 19 points before it, clamping indices below 0; index
     * 5, for example, counts route[0] fifteen times.
     */
    private LatLng createAverageLatLng(int index) {
        double lat = 0, lng = 0;
        int progress = 0;
        for (int i = 0; i < 20; ++i) {
            progress = index - i;
            if (progress < 0)
                progress = 0;
            LatLng l = route.get(progress);
            lat += l.latitude;
            lng += l.longitude;
        }
        lat /= 20;
        lng /= 20;
        return new LatLng(lat, lng);
    }

    /**
     * Takes the mean of route[index] and the 19 points after it, with each index clamped to
     * lastIndex - 1, so near the end the average settles on that single point.
     */
    private LatLng createAverageLatLngForward(int index) {
        double lat = 0, lng = 0;
        int progress = 0;
        for (int i = 0; i < 20; ++i) {
            progress = index + i;
            if (progress >= lastIndex)
                progress = lastIndex - 1;
            LatLng l = route.get(progress);
            lat += l.latitude;
            lng += l.longitude;
        }
        lat /= 20;
        lng /= 20;
        return new LatLng(lat, lng);
    }

    public RouteCameraAnimator(MapController map, int padding, ArrayList<Point> routePoints2) {
        this.map = map;
        // Ten or fewer points leave route empty and routeReady false, so stopAnimation does
        // nothing.
        if (routePoints2 == null || routePoints2.size() <= 10)
            return;
        {
            ArrayList<LatLng> points = new ArrayList<>();
            Point prev = null;

            for (int j = 0; j < routePoints2.size(); j++) {
                Point curr = routePoints2.get(j);
                // The first and last points are always kept, however close the last lies to the
                // previous kept point.
                if (j == 0 || j == routePoints2.size() - 1)
                    points.add(new LatLng(curr.Latitude(), curr.Longitude()));
                else {
                    // keep only points more than 50 m away from the last kept point
                    if (!(getDistance(curr.Latitude(), curr.Longitude(), prev.Latitude(), prev.Longitude()) > 50))
                        continue;
                    points.add(new LatLng(curr.Latitude(), curr.Longitude()));
                }
                prev = curr;
            }
            route = points;
            // Only a two-point result builds the bounds and the marker; any other size leaves
            // routeReady false.
            ArrayList<Point> markerPoints = (ArrayList<Point>) MapPointUtils.getBoundingPoints(routePoints2);
            if (markerPoints.size() == 2) {
                this.padding = padding;
                Point p1 = markerPoints.get(0);
                LatLng left = new LatLng(p1.Latitude(), p1.Longitude());
                p1 = markerPoints.get(1);
                LatLng right = new LatLng(p1.Latitude(), p1.Longitude());

                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                bounds.include(left);
                bounds.include(right);
                this.bounds = bounds.build();

                index = 0;
                lastIndex = route.size() - 3;

                MapController mapController = map;
                MarkerOptions options = new MarkerOptions();
                options.position(route.get(0));
                options.icon(BitmapUtils.fromResource(R.drawable.car_marker_icon));
                marker = mapController.addMarker(options);
                routeReady = true;
            }
        }
    }

    public void stopAnimation() {
        if (!routeReady)
            return;
        if (!isAnimating())
            return;
        // This does not cancel a pending step; the stepper sees the cleared flag on its next run
        // and ends the chain there.
        synchronized (this) {
            animating = false;
        }
    }

    public synchronized boolean isAnimating() {
        return animating;
    }
}
