package location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

/**
 * The device's last known location for the journey planner and the attachment picker, from the
 * fused location client: the newest fix any provider holds, or null when there is none. Without
 * the location permission it throws SecurityException.
 */
public final class LocationHelper {

    public final Context context;

    public LocationHelper(final Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        return LocationServices.getFusedLocationProviderClient(context).getLastLocation();
    }
}
