/*
 * Answers map binder calls that ask for a marker's info window view. Code 1 always replies with a
 * wrapper holding no view. Code 2 reads the marker, takes its tag, and builds a view only when the
 * tag is a TelematicsEvent: a title by event type, the event's local date and time, speeding
 * details, and a severity bar. Other tags give a wrapper around null. Each handled code writes the
 * exception header first and then the wrapper as a strong binder, so the caller reads them in that
 * order.
 */
package app.map.delegate;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.mivaren.context.TelematicsEvent;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import app.binder.BaseStub;
import app.mapinternal.MarkerDelegate;
import app.mapinternal.MarkerDelegateStub;
import app.mapinternal.ParcelHelper;
import app.mapview.InfoWindowAdapterWrapper;
import app.map.MapController;
import app.wrapper.EventWrapper;

import app.service.DistanceFormatter;

import app.core.TypefaceCache;

import app.ui2.ActivityReference;

public abstract class InfoWindowAdapterStub extends BaseStub implements InfoWindowAdapter {

    public InfoWindowAdapterStub() {
        super("com.google.android.gms.maps.internal.IInfoWindowAdapter", 1);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1: {
                // The marker arrives as a strong binder and is turned back into a delegate; a
                // missing binder fails the requireNonNull check with "null reference".
                MarkerDelegate markerDelegate = MarkerDelegateStub.asInterface(data.readStrongBinder());
                MapController.MapEventListener provider = ((InfoWindowAdapterWrapper) this).adapter;
                Objects.requireNonNull(markerDelegate, "null reference");
                Objects.requireNonNull(provider);
                // No view is built for this code; the reply carries a wrapper whose content is
                // null.
                EventWrapper<View> wrapper = new EventWrapper<>(null);
                // The exception header must come before the result, because the caller reads the
                // header first.
                reply.writeNoException();
                ParcelHelper.writeStrongInterface(reply, wrapper);
                return true;
            }
            case 2: {
                MarkerDelegate markerDelegate = MarkerDelegateStub.asInterface(data.readStrongBinder());
                MapController.MapEventListener provider = ((InfoWindowAdapterWrapper) this).adapter;
                Objects.requireNonNull(markerDelegate, "null reference");
                // The adapter is used as an ActivityReference to reach the activity for resources,
                // fonts and the inflater; any other adapter type throws ClassCastException here.
                ActivityReference activityRef = (ActivityReference) provider;
                Objects.requireNonNull(activityRef);

                TelematicsEvent event = null;
                try {
                    Object tag;
                    try {
                        // A RemoteException from getTag is rethrown unchecked; the outer catch
                        // only takes ClassCastException, so this escapes the dispatch.
                        tag = EventWrapper.unwrap(markerDelegate.getTag());
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                    // A tag of another type throws ClassCastException, which is swallowed and
                    // leaves event null, so the reply wraps a null view; a null tag casts fine and
                    // also leaves event null.
                    event = (TelematicsEvent) tag;
                } catch (ClassCastException ignored) {

                }

                View view = null;
                if (event != null) {
                    Resources resources = activityRef.activity.getResources();

                    Typeface semiboldFont = TypefaceCache.getTypeface(
                            activityRef.activity, "fonts/Lato-Bold.ttf");
                    Typeface regularFont = TypefaceCache.getTypeface(
                            activityRef.activity, "fonts/Lato-Regular.ttf");

                    // Inflated with no parent, so the layout's root layout parameters are not
                    // applied.
                    view = activityRef.activity.getLayoutInflater().inflate(
                            R.layout.event_marker_info, null);

                    TextView tvTitle = view.findViewById(R.id.tv_title);
                    TextView tvDate = view.findViewById(R.id.tv_date);
                    TextView tvDetails = view.findViewById(R.id.tv_details);

                    tvTitle.setTypeface(semiboldFont);
                    tvDate.setTypeface(regularFont);
                    tvDetails.setTypeface(regularFont);

                    String title = "";
                    String details = "";

                    // The switch has no default, so an event type without a case keeps an empty
                    // title and empty details.
                    switch (event.getType()) {
                        case BRAKE:
                            title = resources.getString(R.string.Brake);
                            break;

                        case ACCEL:
                            title = resources.getString(R.string.Acceleration);
                            break;

                        case SPEED:
                            title = resources.getString(R.string.Speeding);

                            String speed = DistanceFormatter.formatSpeed(activityRef.activity, event.getSpeed());
                            String limit = DistanceFormatter.formatSpeed(activityRef.activity, event.getSpeedLimit());

                            // The duration is in milliseconds and is truncated to whole seconds.
                            // For example, 135000 ms gives 135 s, that is 2 min 15 s, so the
                            // minute-and-second text is chosen; 120000 ms gives 2 min and 0 s, so
                            // the minute-only text is chosen; 45000 ms gives the seconds-only
                            // text.
                            long totalDurationSec = event.getDuration() / 1000;
                            long durationSec = totalDurationSec % 60;
                            long durationMin = totalDurationSec / 60;

                            String duration;
                            if (totalDurationSec < 60) {
                                duration = resources.getString(
                                        R.string.Speeding_details_sec, durationSec);
                            } else if (durationSec == 0) {
                                duration = resources.getString(
                                        R.string.Speeding_details_min, durationMin);
                            } else {
                                duration = resources.getString(
                                        R.string.Speeding_details_min_sec, durationMin, durationSec);
                            }

                            // The speed and the limit go into the details text, followed by the
                            // duration in parentheses.
                            details = resources.getString(R.string.Speeding_details, speed, limit)
                                    + " (" + duration + ')';
                            break;

                        case PHONE:
                            title = resources.getString(R.string.Phone_movement);
                            break;

                        case LEFT:
                            title = resources.getString(R.string.Turn_left);
                            break;

                        case RIGHT:
                            title = resources.getString(R.string.Turn_right);
                            break;
                    }

                    String label = event.getLabel();
                    // The label is appended in parentheses only when it is non-empty and differs
                    // from the title. For example, title "Brake" with label "Hard" becomes "Brake
                    // (Hard)", but a label equal to the title is not repeated.
                    if (!label.isEmpty() && !title.equals(label)) {
                        title += " (" + label + ')';
                    }

                    // The calendar is used only to pick the zone ID passed below: the event's own
                    // zone, or the device default when the event has none.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(event.getTime());
                    TimeZone timeZone = event.getTimeZone();
                    calendar.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());

                    // Start and end are the same instant, so a single moment is formatted, showing
                    // date and time with an abbreviated month and no year, in the chosen zone. A
                    // new Formatter is made on each call, so text from an earlier call is not
                    // carried over.
                    String date = DateUtils.formatDateRange(activityRef.activity,
                            new Formatter(new StringBuilder(), Locale.getDefault()),
                            event.getTime(), event.getTime(),
                            DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_NO_YEAR
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_MONTH,
                            calendar.getTimeZone().getID()).toString();

                    tvTitle.setText(title);
                    tvDate.setText(date);
                    tvDetails.setText(details);
                    // Only the speeding case sets details, so for every other type the details
                    // line is hidden.
                    tvDetails.setVisibility(!details.isEmpty() ? View.VISIBLE : View.GONE);

                    ProgressBar pb = view.findViewById(R.id.pb_severity);

                    // Severity is mapped linearly onto 0 to 100: 1.5 gives 0 and 4.7 gives 100.
                    // For example, a severity of 3.1 gives (1.6 / 3.2) * 100 = 50.
                    double value = (event.getSeverity() - 1.5) / 3.2 * 100.0;

                    // The value is clamped to 0..98 so that the secondary bar, drawn 2 higher,
                    // stays within 100. For example, a severity of 5 gives 109.4, which is clamped
                    // to 98, and the secondary bar reaches 100.
                    if (value < 0) {
                        value = 0;
                    } else if (value > 98) {
                        value = 98;
                    }

                    pb.setProgress((int) value);
                    pb.setSecondaryProgress((int) value + 2);
                }
                // The view is null unless an event was found, so a wrapper around null is sent in
                // that case.
                EventWrapper<View> wrapper = new EventWrapper<>(view);
                reply.writeNoException();
                ParcelHelper.writeStrongInterface(reply, wrapper);
                return true;
            }
            default:
                return false;
        }
    }
}
