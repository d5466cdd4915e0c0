/*
 * Hands a stored trip list to the trips fragment's showTrips when run, so the call can be posted
 * as a Runnable.
 */
package app.ui2;

import java.util.ArrayList;

public final class UpdateListRunnable2 implements Runnable {
    public final TripsFragment owner;
    public final ArrayList list;

    public UpdateListRunnable2(final TripsFragment owner, final ArrayList list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public final void run() {
        owner.showTrips(this.list);
    }
}
