package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The device's last known location for the journey planner, from Android's LocationManager (the
 * fused location provider of Play services cannot bind here): the newest fix any provider holds,
 * or null when there is none. Without the location permission it throws SecurityException.
 */
public final class LocationHelper {

    public final Context context;

    public LocationHelper(final Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (manager != null) {
            for (final String provider : manager.getProviders(true)) {
                final Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        }
        return Tasks.forResult(newest);
    }
}
