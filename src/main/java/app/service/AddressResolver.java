/*
 * Turns a geographic point into one street-address line using the platform Geocoder and reports
 * the outcome to an AddressListener. A point whose latitude or longitude is within 0.1 degrees of
 * zero is rejected straight away on the caller's thread. Any other point is looked up inside a
 * task handed to Executors.execute. The result reaches the listener through onAddress or
 * onNoAddress from wherever that task runs.
 */
package app.service;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import com.mivaren.context.Diag;
import com.mivaren.context.Point;

import app.core.Executors;
import app.util.ConnectivityUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members. resolveAddress is its entry point, and the two nested interfaces
 * describe who receives its result.
 */
public final class AddressResolver implements JobStore {
    /**
     * onAddress receives a non-empty address line or null. onNoAddress means no lookup was
     * possible or the lookup threw.
     */
    public interface AddressListener {
        void onAddress(String result);
        void onNoAddress();
    }

    /**
     * Marker type with no methods. Callers keep their target under this type and cast it to a
     * concrete class when the result arrives.
     */
    public interface AddressTarget {}

    public static void resolveAddress(final Activity activity, final Point location, final AddressListener l) {
        // Example: latitude 0.05 gives abs 0.05 < 0.1, so onNoAddress fires before any task is
        // scheduled. A null point takes the same branch.
        if(location == null || Math.abs(location.Latitude()) < 0.1d || Math.abs(location.Longitude()) < 0.1d) {
            l.onNoAddress();
        } else {
            try {
                Executors.execute(new Executors.Task() {
                    @Override
                    public void run() {
                        String r;
                        try {
                            Geocoder g = new Geocoder(activity, Locale.getDefault());
                            boolean connected = ConnectivityUtils.isNetworkAvailable(activity, false);

                            if(Geocoder.isPresent() && connected) {
                                // a failed or empty lookup is reported as a null address
                                r = null;
                                // Repeats the entry guard inside the task, so the Geocoder is only
                                // queried for a point that passed it.
                                if(location != null && !(Math.abs(location.Latitude()) < 0.1d) && !(Math.abs(location.Longitude()) < 0.1d)) {
                                    String line;
                                    try {
                                        // Asks for at most one result, and only its first address
                                        // line is used.
                                        List<Address> addresses = g.getFromLocation(location.Latitude(), location.Longitude(), 1);
                                        // A short pause after the lookup. Interrupting it lands in
                                        // the catch below and is treated like an I/O failure.
                                        Thread.sleep(100);
                                        if(addresses.size() > 0) {
                                            line = addresses.get(0).getAddressLine(0);
                                        } else {
                                            line = "";
                                        }
                                    } catch(IOException | InterruptedException ex) {
                                        line = "";
                                    }
                                    if(!"".equals(line)) {
                                        r = line;
                                    }
                                }
                            } else {
                                // No Geocoder service, or no network: the empty string sends the
                                // request to onNoAddress below rather than onAddress.
                                r = "";
                            }
                        } catch(Exception ex) {
                            // Any unexpected exception is logged and ends the task here. The
                            // return stops the listener from also being called by the branch
                            // below.
                            Diag.e("AddressService", "IOException", new Exception("handled - but unknown exception", ex));
                            l.onNoAddress();
                            return;
                        }

                        // Only the empty string counts as "no address" here, so a null r still
                        // goes to onAddress.
                        if("".equals(r)) {
                            l.onNoAddress();
                        } else {
                            l.onAddress(r);
                        }
                    }
                });
            } catch(Exception ex) {
                // If the task cannot even be handed to Executors, the listener is still told that
                // there is no address.
                l.onNoAddress();
            }
        }
    }
}
