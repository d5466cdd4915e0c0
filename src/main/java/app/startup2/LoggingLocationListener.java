/*
 * Location listener whose only effect is debug logging: each location update and the registration
 * outcome, success or failure code, are written under the BWApplication tag. StartupRunnable
 * registers a new instance on each startup after unregistering the previous one.
 */
package app.startup2;

import com.mivaren.context.Diag;
import com.mivaren.context.Location;
import com.mivaren.context.LocationListener;

public final class LoggingLocationListener implements LocationListener {
    @Override
    public final void OnLocationUpdated(Location location) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Got location: ");
        stringBuilder.append(location);
        Diag.d("BWApplication", stringBuilder.toString());
    }

    @Override
    public final void RegisterFailed(int i) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("startLocationListener KO: ");
        stringBuilder.append(i);
        Diag.d("BWApplication", stringBuilder.toString());
    }

    @Override
    public final void RegisterSucceeded() {
        Diag.d("BWApplication", "startLocationListener OK");
    }
}
