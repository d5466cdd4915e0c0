/*
 * Draws a trip's telematics events on the map held by a TripCardAdapter view holder once the trip
 * service delivers them. On the UI thread it drops the result if the holder now shows another trip
 * or has no map. Otherwise it clears the holder's event lists and adds one hidden marker per
 * acceleration, braking, turn, speeding or phone event, sorting the markers into per-type lists;
 * speeding events also get a red polyline. The event whose id equals the adapter's startTimeMillis
 * is shown at once with its info window. Finally each type's count is written to the holder's text
 * views.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.core.DrawableTint;
import app.map.MapController;
import app.map.delegate.MapPointUtils;
import app.service.TripService;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivaren.context.TelematicsEvent;
import com.mivaren.context.TelematicsEventType;

import java.util.ArrayList;
import java.util.List;

public final class TripEventPlotter implements TripService.TripObserver {
    public final BWTrip trip;
    /**
     * A holder that may be rebound to another trip before the events arrive, which is why it is
     * compared with trip on each run.
     */
    public final TripCardAdapter.TripViewHolder tripState;
    public final TripCardAdapter owner;

    public final void plotEvents(final ArrayList<TelematicsEvent> events) {
        // All map and view calls below are posted to the UI thread rather than made on the
        // caller's thread.
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The holder may already show another trip
                if (trip != tripState.trip) {
                    return;
                }
                final MapController mapController = tripState.mapFragment;
                if (mapController == null) {
                    return;
                }
                tripState.clearEventLists();
                for (final TelematicsEvent telematicsEvent : events) {
                    // The selected flag controls the first visibility of both the speeding line
                    // and the marker below.
                    final boolean selected = owner.startTimeMillis == telematicsEvent.getId();
                    ArrayList<Marker> markers;
                    switch (telematicsEvent.getType()) {
                        case ACCEL:
                            markers = tripState.accelEvents;
                            break;
                        case BRAKE:
                            markers = tripState.brakeEvents;
                            break;
                        case LEFT:
                        case RIGHT:
                            markers = tripState.turnEvents;
                            break;
                        case SPEED: {
                            markers = tripState.speedEvents;
                            // Speeding events also get their driven path drawn as a line
                            final List points = MapPointUtils.toLatLngList(telematicsEvent.getMapPoints());
                            final PolylineOptions polylineOptions = new PolylineOptions();
                            polylineOptions.addAll(points);
                            polylineOptions.width(7.0f);
                            polylineOptions.color(androidx.core.content.ContextCompat.getColor(TripEventPlotter.this.owner.activity, R.color.red));
                            final Polyline polyline = mapController.addPolyline(polylineOptions);
                            // Only the selected event's line shows at first; the speed row toggles the others.
                            polyline.setVisible(selected);
                            TripEventPlotter.this.tripState.eventOverlays.add(polyline);
                            break;
                        }
                        case PHONE:
                            markers = tripState.phoneEvents;
                            break;
                        // Event types other than these six get no marker and are not counted.
                        default:
                            continue;
                    }
                    final Context context = TripEventPlotter.this.owner.activity;
                    final LatLng latLng = new LatLng(telematicsEvent.getLatitude(), telematicsEvent.getLongitude());
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    // Inflated with no parent because the view is only drawn into a bitmap and is
                    // never attached.
                    final View inflate = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.event_marker, null);
                    // Severity picks one of three colors: below about 2.6 the first, from there to
                    // below about 3.84 the second, and the third above that. For example, a
                    // severity of 3.0 gives event_color_1 and 4.0 gives event_color_2.
                    final double severity = telematicsEvent.getSeverity();
                    int color;
                    if (severity < 2.5999999046325684) {
                        color = androidx.core.content.ContextCompat.getColor(context, R.color.event_color_0);
                    }
                    else if (severity < 3.8399999141693115) {
                        color = androidx.core.content.ContextCompat.getColor(context, R.color.event_color_1);
                    }
                    else {
                        color = androidx.core.content.ContextCompat.getColor(context, R.color.event_color_2);
                    }
                    ((ImageView)inflate.findViewById(R.id.iv_background)).setImageDrawable(DrawableTint.tint(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.event_marker_background), color));
                    final TelematicsEventType type = telematicsEvent.getType();
                    final ImageView imageView = (ImageView)inflate.findViewById(R.id.iv_event);
                    switch (type) {
                        case ACCEL:
                            imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.event_accel));
                            break;
                        case SPEED:
                            imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.event_speed));
                            break;
                        case PHONE:
                            imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.event_phone));
                            break;
                        case LEFT:
                            imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.event_turn_left));
                            break;
                        case RIGHT:
                            imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.event_turn_right));
                            break;
                        case BRAKE:
                            imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.event_brake));
                            break;
                    }
                    // Render the marker layout into a bitmap for the map icon
                    final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    // The view is measured and laid out against the screen's pixel size; the
                    // bitmap then takes the measured width and height.
                    inflate.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    inflate.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
                    final Bitmap bitmap = Bitmap.createBitmap(inflate.getMeasuredWidth(), inflate.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    inflate.draw(new Canvas(bitmap));
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    final Marker marker = mapController.addMarker(markerOptions);
                    // The marker carries its event for the info window. Markers start hidden, and
                    // the event rows show them; the selected event's marker shows at once, with its
                    // details open.
                    marker.setTag(telematicsEvent);
                    marker.setVisible(false);
                    markers.add(marker);
                    if (selected) {
                        marker.setVisible(true);
                        marker.showInfoWindow();
                    }
                }
                // Counts are list sizes, so they include hidden markers; for example, three
                // braking events show 3 before any of them is visible.
                tripState.accelText.setText(String.valueOf(tripState.accelEvents.size()));
                tripState.brakeText.setText(String.valueOf(tripState.brakeEvents.size()));
                tripState.turnText.setText(String.valueOf(tripState.turnEvents.size()));
                tripState.speedText.setText(String.valueOf(tripState.speedEvents.size()));
                tripState.phoneText.setText(String.valueOf(tripState.phoneEvents.size()));
            }
        });
    }

    public TripEventPlotter(final TripCardAdapter owner, final BWTrip trip, final TripCardAdapter.TripViewHolder tripState) {
        this.owner = owner;
        this.trip = trip;
        this.tripState = tripState;
    }
}
