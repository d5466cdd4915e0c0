/*
 * Handles binder calls for the map's camera-move-started event by clearing the add-journey
 * screen's saved map bounds when the reported reason is 1. Only transaction code 1 is handled: it
 * reads one int, reaches the fragment through this stub's adapter subclass, and writes an empty
 * exception header as the reply.
 */
package app.map.delegate;

import android.os.Parcel;

import java.util.Objects;

import app.binder.BaseStub;
import app.journey3.AddJourneyFragment;
import app.mapview.GoogleMapEventAdapter;

public abstract class CameraMoveStartedListenerStub extends BaseStub implements CameraMoveStartedListener {
    public CameraMoveStartedListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener", 1);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                int readInt = data.readInt();

                // The double cast requires every instance to be a GoogleMapEventAdapter whose
                // listener is an AddJourneyFragment; otherwise a ClassCastException is thrown.
                AddJourneyFragment addJourneyFragment =
                        (AddJourneyFragment) ((GoogleMapEventAdapter) this).listener;
                Objects.requireNonNull(addJourneyFragment);
                // reason 1: the camera move was started by a user gesture
                if (readInt == 1) {
                    addJourneyFragment.mapBounds = null;
                }
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
